package com.rendaria.lovelearn.ui;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.newmain.SelectUnitFragment;

import java.util.ArrayList;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 选择课程: the grades and units of AppContext.getGradeHomeList() in SelectUnitFragment, opened
 * at the "curGradeIndex"/"curUnitIndex" extras. A chosen unit with a dialog opens its unit map.
 * When the main screen has not loaded the grades yet, UnitNameGet loads them here first.
 */
public class SelectUnitActivity extends BaseFragmentActivity {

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
		} else if (AppContext.getGradeHomeList().size() > 0) {
			showSelectUnit();
		} else {
			loadGradeHome();
		}
	}

	private void showSelectUnit() {
		int gradeIndex = getIntent().getIntExtra("curGradeIndex", 0);
		int unitIndex = getIntent().getIntExtra("curUnitIndex", 0);
		SelectUnitFragment f = SelectUnitFragment.newInstance(gradeIndex, unitIndex);
		f.setOnItemListener(mOnItemListener);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, f, TAG_SELECT_UNIT).commitAllowingStateLoss();
	}

	/**
	 * The same load and picture prefixes as the main screen's UnitNameGet.
	 */
	private void loadGradeHome() {
		AppContext.getInstance_2().UnitNameGet(new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject jre = JSON.parseObject(result);
				String url = jre.getString("url");
				ArrayList<GradeHome> list = new ArrayList<GradeHome>();
				list.addAll(JSON.parseArray(jre.getString("list"), GradeHome.class));
				for (GradeHome e : list) {
					for (GradeHomeUnit gh : e.Unit) {
						gh.toppicture = url + gh.toppicture;
						gh.logopicture = url + gh.logopicture;
					}
				}
				if (list.size() > 0) {
					AppContext.getGradeHomeList().clear();
					AppContext.setGradeHomeList(list);
				}
				showSelectUnit();
			}
		});
	}

	private final SelectUnitFragment.OnItemListener mOnItemListener = new SelectUnitFragment.OnItemListener() {
		@Override
		public void OnItem(int gradeIndex, int unitIndex, GradeHome grade, GradeHomeUnit unit) {
			HomePart e = unit.getDialog();
			if (e != null) {
				UIHelper.showMapStudy(SelectUnitActivity.this, unit, e);
			}
		}
	};
}
