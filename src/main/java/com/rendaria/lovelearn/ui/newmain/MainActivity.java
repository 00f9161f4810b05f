/*
 * Hosts three tabs (learn, teacher and mine) as fragments swapped by hide and show inside
 * R.id.main, and keeps the chosen tab across recreation through the saved state. On creation it
 * checks for an app update, asks for login when no user is stored, and loads dub roles and the
 * grade-unit list into AppContext. It stays registered on the default EventBus from onCreate to
 * onDestroy. Login and RefreshHomeUnit reload grade units, RefreshUser and RefreshTea refetch the
 * user and post RefreshMineView, and Jpush_RegistrationID sends the push id to the server. A book
 * returned from a result is held until fragments resume.
 */
package com.rendaria.lovelearn.ui.newmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.receiver.SetPushAliasAndTagsHandler;
import com.rendaria.lovelearn.ui.book.BookGridFragment;
import com.rendaria.lovelearn.ui.fragment.MineFragment;
import com.rendaria.lovelearn.ui.teacher.MyTeacherFragment;
import com.rendaria.lovelearn.ui.teacher.OnTeaListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseShareFragmentActivity;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;
import net.ixvetor.app.common.DoubleClickExitHelper;
import net.ixvetor.app.common.UpdateManager;

public class MainActivity extends BaseShareFragmentActivity implements View.OnClickListener, OnTeaListener {
	/**
	 * Order matches mTabs: 0 is MainIndexFragment, 1 is MyTeacherFragment and 2 is MineFragment,
	 * and each index selects from both.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index of the visible tab. setFragmentPage reads it as the page to hide, so callers update it
	 * only after that call.
	 */
	private int mCurTabIndex;
	private View[] mTabs;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);

		// The array length of 3 must equal the number of fragments added below, since one index
		// picks from both.
		mTabs = new View[3];
		mTabs[0] = findViewById(R.id.tab_learn);
		mTabs[1] = findViewById(R.id.tab_teacher);
		mTabs[2] = findViewById(R.id.tab_mine);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}

		fragments.add(new MainIndexFragment());
		fragments.add(new MyTeacherFragment());
		fragments.add(new MineFragment());

		// A fresh start opens tab 0. After recreation, the index written in onSaveInstanceState is
		// used and the fragment list goes to reuseRestoredTabs before the first page switch.
		if (bundle == null) {
			mCurTabIndex = 0;
		} else {
			mCurTabIndex = bundle.getInt("StateCurrentTabIndex");
			reuseRestoredTabs(fragments);
		}
		setFragmentPage(mCurTabIndex);

		// 检查软件更新
		UpdateManager.getUpdateManager().checkAppUpdate(MainActivity.this, "api.ashx?apiname=APPStart&usergid=", false);

		// Login opens over this screen, which still goes on to load data. initGradeHomeData does
		// nothing until a user exists, and the login event calls it again.
		if (AppContext.getInstance().getUser_2() == null) {
			UIHelper.showLoginForResult(MainActivity.this);
		}
		initData();
		initGradeHomeData();
	}

	private void initData() {
		AppContext.getInstance().DialogRoleGet(new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				JSONObject json = JSON.parseObject(result);
				String pictureurl = json.getString("pictureurl");
				List<DubUser> list = JSON.parseArray(json.getString("list"), DubUser.class);
				for (int i = 0; i < list.size(); i++) {
					DubUser e = list.get(i);
					e.picture = pictureurl + e.picture;
				}
				AppContext.setDubRolesMap(list);
			}
		});
	}

	private void initGradeHomeData() {
		LLUser mLLUser = AppContext.getInstance().getUser_2();
		if (mLLUser != null) {
			AppContext.getInstance().UnitNameGet(new OperationResponseHandler(this, true, false) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					JSONObject jre = JSON.parseObject(result);
					String url = jre.getString("url");
					ArrayList<GradeHome> list = new ArrayList<GradeHome>();
					list.addAll(JSON.parseArray(jre.getString("list"), GradeHome.class));
					// Both unit pictures get the response's url prefix in place, the same way role
					// pictures do.
					for (GradeHome e : list) {
						for (GradeHomeUnit gh : e.Unit) {
							gh.toppicture = url + gh.toppicture;
							gh.logopicture = url + gh.logopicture;
						}
					}
					// An empty reply leaves the previous grade list in place rather than clearing
					// it.
					if (list.size() > 0) {
						AppContext.getGradeHomeList().clear();
						AppContext.setGradeHomeList(list);
					}
				}
			});
		}
	}

	@SuppressLint("CommitTransaction")
	private void setFragmentPage(int ind) {
		// Hides the current page, adds the target once under tag "tab"+ind, then shows it in the
		// same transaction. Going from 0 to 2 hides fragment 0, adds fragment 2 as "tab2" on the
		// first visit and moves selection from mTabs[0] to mTabs[2]. On the first call both
		// indexes are 0, so the page is hidden and then shown again.
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		trx.hide(fragments.get(mCurTabIndex));
		if (!fragments.get(ind).isAdded()) {
			trx.add(R.id.main, fragments.get(ind), "tab" + ind);
		}
		trx.show(fragments.get(ind)).commit();
		if (mCurTabIndex >= 0) {
			mTabs[mCurTabIndex].setSelected(false);
		}
		mTabs[ind].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		UIHelper.startAudioService(this, 3);

		// A view that matches no tab falls back to index 0.
		int index = 0;
		for (int i = 0; i < mTabs.length; i++) {
			if (v.getId() == mTabs[i].getId()) {
				index = i;
			}
		}
		setFragmentPage(index);
		mCurTabIndex = index;
	}

	public void onEventMainThread(LoginActionEvent item) {
		LOG.e("LoginActionEvent  ");
		// The single main screen stays under the login screen: a login loads the grade units here.
		initGradeHomeData();
	}

	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case Jpush_RegistrationID:
			UpdateRegistrationId();
			break;
		case RefreshHomeUnit:
			initGradeHomeData();
			break;
		case RefreshUser:
		case RefreshTea:
			refreshUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Once the user is refetched and stored, RefreshMineView makes listeners such as HomeFragment
	 * redraw the user header.
	 */
	private void refreshUserInfo() {
		LOG.v("refreshUserInfo");
		AppContext.getInstance().UserGet(new OperationResponseHandler(this, false, false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				AppContext.getInstance().setUser(result);
				EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshMineView));
			}
		});
	}

	private void UpdateRegistrationId() {
		try {
			String regId = JPushInterface.getRegistrationID(this);
			LOG.v("regId = " + regId);
			// An empty id is not sent. The server's result is used as the push alias only when
			// AppContext has a gid.
			if (!TextUtils.isEmpty(regId)) {
				AppContext.getInstance().PushAdd(regId, new OperationResponseHandler(this, false, false) {
					@Override
					public void onSuccess(int code, String result) throws Exception {
						LOG.v("code = " + code + "  result = " + result);
						if (!TextUtils.isEmpty(AppContext.getInstance().getGid())) {
							new SetPushAliasAndTagsHandler(MainActivity.this).setAlias(result);
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			JPushInterface.onResume(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			JPushInterface.onPause(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key onCreate reads back to restore the tab.
		outState.putInt("StateCurrentTabIndex", mCurTabIndex);
	}

	@Override
	public void onBackPressed() {
		mDoubleClickExitHelper.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Set by onActivityResult and consumed once in onResumeFragments, so the book call runs after
	 * the fragments have resumed rather than during result delivery.
	 */
	private boolean mShowDialog = false;
	private BookInfo mBookInfo;

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mShowDialog) {
			mShowDialog = false;
			// Tab 0 here is the learn tab; the book purchase belongs to a shelf tab alone.
			if (mBookInfo != null && fragments.get(mCurTabIndex) instanceof BookGridFragment) {
				((BookGridFragment)fragments.get(mCurTabIndex)).buyBook(mBookInfo);
			}
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful REQUEST_BOOKRRAD result that carries data stores the book; other codes
		// and cancelled results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UIHelper.REQUEST_BOOKRRAD:
				if (data != null) {
					mBookInfo = (BookInfo) data.getSerializableExtra("BookInfo");
					mShowDialog = true;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void OnAddTeaSucceed() {
		setFragmentPage(0);
		mCurTabIndex = 0;
		refreshUserInfo();
		UIHelper.showTeaTask(this);
	}
}
