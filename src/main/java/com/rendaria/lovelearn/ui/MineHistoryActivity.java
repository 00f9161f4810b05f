/*
 * Shows the collect list screen: a titled frame whose back button finishes the activity, with
 * MineHistoryFragment placed once into R.id.main.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.fragment.MineHistoryFragment;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 我的收藏: hosts MineHistoryFragment over the collections of type "1", the type addcollect
 * stores a collected lesson under.
 */
public class MineHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_framelayout);
		((TextView) findViewById(R.id.head_title)).setText(R.string.app2_mine_collect);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		// Only on a fresh start: after a restore the fragment manager brings back the fragment
		// already there, and replacing it would create a new instance in its place.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main, MineHistoryFragment.newInstance("1")).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_back) {
			finish();
		}
	}
}
