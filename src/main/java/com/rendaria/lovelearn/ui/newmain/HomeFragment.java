/*
 * Shows the signed-in user's nickname, bean count and avatar, along with the chosen grade unit and
 * its background picture. Its buttons open the study, user or login screens. It registers on the
 * default EventBus in onCreate and unregisters in onDestroy, so login and RefreshMineView events
 * re-run setUserView while the fragment lives. setUserView also fetches the grade list into the
 * shared AppContext.mGradeList when that list is empty. The chosen grade and unit are kept both as
 * indexes and as objects, and initHomeData or a SelectUnitFragment pick must set them before the
 * start-study button can open a map.
 */
package com.rendaria.lovelearn.ui.newmain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.GradeInfo;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.home.HomeUnitLayout;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;

@SuppressLint("InflateParams")
public class HomeFragment extends BaseUmengFragment implements HomeUnitLayout.CloseCenterListenr, LoveLearnSyncImg, View.OnClickListener {
	/**
	 * Indexes into AppContext.getGradeHomeList() and into the chosen grade's Unit list. They start
	 * at 0 and are passed to SelectUnitFragment so it opens on the current choice.
	 */
	private int curGradeIndex = 0;
	private int curUnitIndex = 0;
	private ImageView iv_avator, iv_bg_home;
	private TextView tv_nickname, tv_mine_bean, tv_unit;
	/**
	 * Both stay null until initHomeData or a unit pick sets them, which is why the start-study
	 * button tests mCurUnit for null before using it.
	 */
	private GradeHome mCurGrade;
	private GradeHomeUnit mCurUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, hence the InflateParams suppression on the class. The views
		// are looked up once and the user header is filled straight away.
		View view = inflater.inflate(R.layout.fragment_home2, null);
		initFreamView(view);
		return view;
	}

	private void initFreamView(View view) {
		iv_bg_home = (ImageView) view.findViewById(R.id.iv_bg_home);
		iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_mine_bean = (TextView) view.findViewById(R.id.tv_mine_bean);
		tv_unit = (TextView) view.findViewById(R.id.tv_unit);

		view.findViewById(R.id.fl_unit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnitName();
			}
		});

		view.findViewById(R.id.tv_start_study).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The study map opens only when a user and a unit both exist and the unit has a
				// dialog part. A unit with no dialog leaves the tap doing nothing, and any other
				// case goes to login.
				if (AppContext.getInstance().getUser_2() != null && mCurUnit != null) {
					HomePart e = mCurUnit.getDialog();
					if (e != null) {
						UIHelper.showMapStudy(getActivity(), mCurUnit, e);
					}
				} else {
					UIHelper.showLoginForResult(getActivity());
				}
			}
		});

		view.findViewById(R.id.ll_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.getInstance().getUser_2() != null) {
					UIHelper.showUserInfo(getActivity());
				} else {
					UIHelper.showLoginForResult(getActivity());
				}
			}
		});

		setUserView();
	}

	/**
	 * Hides both user labels first so a logged-out state leaves them hidden. With a user it fills
	 * them, loads the avatar and asks for the grade list.
	 */
	private void setUserView() {
		tv_nickname.setVisibility(View.GONE);
		tv_mine_bean.setVisibility(View.GONE);
		LLUser mLLUser = AppContext.getInstance().getUser_2();
		if (mLLUser != null) {
			tv_nickname.setVisibility(View.VISIBLE);
			tv_mine_bean.setVisibility(View.VISIBLE);
			tv_nickname.setText(mLLUser.nickname);
			tv_mine_bean.setText(mLLUser.rmb);
			imageLoader.displayImage(mLLUser.picture, iv_avator, avatorOptions);

			getGradelist();
		}
	}

	private void getGradelist() {
		// Fetches only when the shared list is empty, so repeated login or refresh events reuse
		// one download. The list is cleared before filling in case entries were added while the
		// request ran.
		if (AppContext.mGradeList.size() == 0) {
			AppContext.getInstance().GradeGet(new OperationResponseHandler(getActivity(), false) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					AppContext.mGradeList.clear();
					AppContext.mGradeList.addAll(JSON.parseArray(result, GradeInfo.class));
				}
			});
		}
	}

	/**
	 * Both indexes must be in range, or get throws IndexOutOfBoundsException. For example, (1, 2)
	 * picks the second grade and its third unit.
	 */
	public void initHomeData(int gradeIndex, int unitIndex) {
		curGradeIndex = gradeIndex;
		curUnitIndex = unitIndex;
		mCurGrade = AppContext.getGradeHomeList().get(curGradeIndex);
		mCurUnit = mCurGrade.Unit.get(curUnitIndex);
		initHomeDataView();
	}

	private void initHomeDataView() {
		// Only a bought unit updates the label and background, so for an unbought unit the
		// previous text and picture stay. The label joins grade value, unit name and dialog name
		// with spaces.
		if (mCurUnit.isBuy()) {
			if (mCurUnit.getDialog() != null) {
				tv_unit.setText(String.format("%s %s %s", mCurGrade.value, mCurUnit.name, mCurUnit.getDialog().name));
			}
			if (mCurUnit != null) {
				imageLoader.displayImage(mCurUnit.toppicture, iv_bg_home, bgHomeOptions);
			}
		}
	}

	public void onEventMainThread(LoginActionEvent item) {
		setUserView();
	}

	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case RefreshMineView:
			setUserView();
			break;

		default:
			break;
		}
	}

	/**
	 * Without a user this opens login through the fragment itself, while the other buttons go
	 * through the activity. A pick stores the new choice and redraws before opening that unit's
	 * dialog map.
	 */
	public void showUnitName() {
		if (AppContext.getInstance().getUser_2() != null) {
			final SelectUnitFragment mf = SelectUnitFragment.newInstance(curGradeIndex, curUnitIndex);
			mf.setOnItemListener(new SelectUnitFragment.OnItemListener() {
				@Override
				public void OnItem(int mGradeIndex, int mUnitIndex, GradeHome mGrade, GradeHomeUnit mUnit) {
					curGradeIndex = mGradeIndex;
					curUnitIndex = mUnitIndex;
					mCurGrade = mGrade;
					mCurUnit = mUnit;
					initHomeDataView();

					HomePart e = mCurUnit.getDialog();
					if (e != null) {
						UIHelper.showMapStudy(getActivity(), mCurUnit, e);
					}
				}
			});
			mf.show(getChildFragmentManager(), "SelectUnitFragment");
		} else {
			UIHelper.showLoginForResult(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_userinfo:
			UIHelper.showMine(getActivity());
			break;
		}
	}

	/**
	 * Required by CloseCenterListenr, and does nothing.
	 */
	@Override
	public void closeCenter(float viewX) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus stops delivering events to a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public String getPagename() {
		return "HomeFragment";
	}

}
