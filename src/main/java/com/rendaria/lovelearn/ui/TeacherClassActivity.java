/*
 * Shows the teachers screen: a titled frame whose back button finishes the activity, with
 * TeacherClassFragment added only on a fresh start so that a restored fragment is not replaced.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.fragment.TeacherClassFragment;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 名师讲堂: hosts TeacherClassFragment, the lecture-room teachers of every class type.
 */
public class TeacherClassActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_framelayout);
		((TextView) findViewById(R.id.head_title)).setText(R.string.app2_teacher_class);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		if (savedInstanceState == null) {
			// An empty class type asks for the teachers of all types.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main, TeacherClassFragment.newInstance("")).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.action_bar_back) {
			finish();
		}
	}
}
