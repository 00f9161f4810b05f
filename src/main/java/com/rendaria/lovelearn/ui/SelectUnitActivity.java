/*
 * Hosts SelectUnitFragment under a fixed tag and reacts to its item callback. The listener does
 * not survive a restore, so it is attached again to whichever fragment instance is current.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.newmain.SelectUnitFragment;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 选择课程: the grades and units of AppContext.getGradeHomeList() in SelectUnitFragment, opened
 * at the "curGradeIndex"/"curUnitIndex" extras. A chosen unit with a dialog opens its unit map.
 * The main screen loads the grades (UnitNameGet) when it starts with a user and after a login;
 * only a logged-in user reaches this screen.
 */
public class SelectUnitActivity extends BaseFragmentActivity {

	/**
	 * The tag lets onCreate find the fragment the framework restored instead of adding a second
	 * one.
	 */
	private static final String TAG_SELECT_UNIT = "SelectUnitFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framelayout);

		SelectUnitFragment f = (SelectUnitFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_SELECT_UNIT);
		if (f != null) {
			// Restored with the activity; only the listener is lost.
			f.setOnItemListener(mOnItemListener);
		} else {
			showSelectUnit();
		}
	}

	private void showSelectUnit() {
		// Missing extras start the picker at the first grade and unit (0, 0).
		int gradeIndex = getIntent().getIntExtra("curGradeIndex", 0);
		int unitIndex = getIntent().getIntExtra("curUnitIndex", 0);
		SelectUnitFragment f = SelectUnitFragment.newInstance(gradeIndex, unitIndex);
		f.setOnItemListener(mOnItemListener);
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// in which case the change is not kept in that saved state.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, f, TAG_SELECT_UNIT).commitAllowingStateLoss();
	}

	private final SelectUnitFragment.OnItemListener mOnItemListener = new SelectUnitFragment.OnItemListener() {
		@Override
		public void OnItem(int gradeIndex, int unitIndex, GradeHome grade, GradeHomeUnit unit) {
			// A unit without a dialog is ignored: the tap does nothing and the screen stays open.
			HomePart e = unit.getDialog();
			if (e != null) {
				UIHelper.showMapStudy(SelectUnitActivity.this, unit, e);
			}
		}
	};
}
