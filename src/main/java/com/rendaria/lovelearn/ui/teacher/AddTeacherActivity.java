/*
 * Hosts the add-teacher screen. It fills the frame layout with an AddTeacherFragment built with
 * type 0 and with itself as the listener, and it closes once that listener reports a teacher was
 * added.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.os.Bundle;

import com.rendaria.lovelearn.R;

import net.ixvetor.app.base.BaseFragmentActivity;

public class AddTeacherActivity extends BaseFragmentActivity implements OnTeaListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framelayout);
        getSupportFragmentManager().beginTransaction().replace(R.id.main, AddTeacherFragment.newInstance(0, this)).commit();
    }

    @Override
    public void OnAddTeaSucceed() {
        finish();
    }
}
