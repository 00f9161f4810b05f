/*
 * Hosts MineFragment: it inflates a plain frame layout and puts a new fragment into its main
 * container on every creation.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.fragment.MineFragment;

import net.ixvetor.app.base.BaseShareFragmentActivity;

public class MineActivity extends BaseShareFragmentActivity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_framelayout);

		getSupportFragmentManager().beginTransaction().replace(R.id.main, new MineFragment()).commit();
	}

}
