/*
 * Shows the user's teachers by placing a MineTeacherFragment into the plain frame layout's main
 * container.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.teacher.MineTeacherFragment;

import net.ixvetor.app.base.BaseShareFragmentActivity;

/**
 * 我的老师
 */
public class MineTeaActivity extends BaseShareFragmentActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_framelayout);
        // replace puts the fragment into the empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.main, new MineTeacherFragment()).commit();
    }

}
