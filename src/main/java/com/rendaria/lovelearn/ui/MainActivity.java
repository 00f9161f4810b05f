/*
 * Hosts three tab fragments (book grid, home, mine) in the main container. It switches between
 * them by hiding the current fragment and showing the chosen one, adding it first if needed. On
 * recreation the selected index is read back from the saved-instance bundle. The activity is
 * registered with EventBus from creation to destruction, so a push registration event can upload
 * the device's push ID, and it forwards resume and pause to JPush. A book returned from the
 * reading screen is held until fragments resume, then passed to the book grid's buyBook.
 */
package com.rendaria.lovelearn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.receiver.SetPushAliasAndTagsHandler;
import com.rendaria.lovelearn.ui.book.BookGridFragment;
import com.rendaria.lovelearn.ui.fragment.MineFragment;
import com.rendaria.lovelearn.ui.home.HomeFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseShareFragmentActivity;
import net.ixvetor.app.common.DoubleClickExitHelper;
import net.ixvetor.app.common.UpdateManager;

public class MainActivity extends BaseShareFragmentActivity implements
		View.OnClickListener {

	private DoubleClickExitHelper mDoubleClickExitHelper;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private View[] mTabs;

	private int mCurTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so onEventMainThread receives events for
		// the activity's whole life.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_main);
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);

		mTabs = new View[3];
		mTabs[0] = findViewById(R.id.tab_book);
		mTabs[1] = findViewById(R.id.tab_learn);
		mTabs[2] = findViewById(R.id.tab_mine);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}
		// activity_main is shared with newmain.MainActivity, whose tabs are learn/teacher/mine.
		mTabs[0].setVisibility(View.VISIBLE);
		findViewById(R.id.tab_teacher).setVisibility(View.GONE);

		fragments.add(new BookGridFragment());
		fragments.add(new HomeFragment());
		fragments.add(new MineFragment());
		reuseRestoredTabs(fragments);

		// With no saved state the first tab is shown; otherwise the bundle's index is used, which
		// getInt returns as 0 if the key is absent.
		if (savedInstanceState == null) {
			mCurTabIndex = 0;
		} else {
			mCurTabIndex = savedInstanceState.getInt("StateCurrentTabIndex");
		}
		// On this first call mCurTabIndex equals the target, so the same fragment is hidden and
		// then shown in one transaction, which simply shows it.
		setFragmentPage(mCurTabIndex);

		UpdateManager updateManager = UpdateManager.getUpdateManager();
		updateManager.checkAppUpdate(this,
				"api.ashx?apiname=APPStart&usergid=", false);
	}

	private void setFragmentPage(int ind) {
		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();
		// Reads mCurTabIndex as the page being left, so callers must update that field only after
		// this call.
		trx.hide(fragments.get(mCurTabIndex));
		if (!fragments.get(ind).isAdded()) {
			// Each fragment is added once, tagged tab0 to tab2. Later switches only toggle
			// visibility, so each fragment keeps its state across tab changes.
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
		// A view that matches no tab leaves index at 0, which selects the book tab.
		int index = 0;
		for (int i = 0; i < mTabs.length; i++) {
			if (v.getId() == mTabs[i].getId()) {
				index = i;
			}
		}

		// Clicking the tab already shown does nothing. setFragmentPage runs before the field
		// update because it hides the old page by its index.
		if (index >= 0 && index <= mTabs.length - 1 && mCurTabIndex != index) {
			setFragmentPage(index);
			mCurTabIndex = index;
		}
	}

	/**
	 * EventBus calls this on the main thread; only the push registration event is acted on.
	 */
	public void onEventMainThread(AppActionEvent s) {
		switch (s.eventType) {
		case Jpush_RegistrationID: {
			UpdateRegistrationId();
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Sends a non-empty push registration ID to the server; an empty ID sends nothing. Once the
	 * request succeeds and the user has a gid, the server's response string becomes the push
	 * alias.
	 */
	private void UpdateRegistrationId() {
		try {
			String RegistrationID = JPushInterface
					.getRegistrationID(MainActivity.this);
			if (!TextUtils.isEmpty(RegistrationID)) {
				AppContext.getInstance().PushAdd(RegistrationID,
						new OperationResponseHandler(MainActivity.this, false,
								false) {
							@Override
							public void onSuccess(int statusCode,
									String responseString) throws Exception {
								if (!TextUtils.isEmpty(AppContext
										.getInstance().getGid())) {
									new SetPushAliasAndTagsHandler(
											MainActivity.this)
											.setAlias(responseString);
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
			JPushInterface.onResume(MainActivity.this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			JPushInterface.onPause(MainActivity.this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Exit behaviour is left to the double-click helper instead of the default finish.
		mDoubleClickExitHelper.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	private BookInfo mBookInfo;
	private boolean mShowDialog = false;

	/**
	 * Handled here rather than in onActivityResult, because by this point the activity's fragments
	 * have been resumed.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// The flag is consumed on the first resume after the result even when the book tab is not
		// current, and in that case the book is not offered.
		if (mShowDialog) {
			mShowDialog = false;
			if (mCurTabIndex == 0 && mBookInfo != null) {
				((BookGridFragment) fragments.get(mCurTabIndex))
						.buyBook(mBookInfo);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK, or OK results with no data, leave mBookInfo and the flag
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UIHelper.REQUEST_BOOKRRAD: {
				// a BookInfo is handed back; the purchase dialog opens on resume
				if (null != data) {
					mBookInfo = (BookInfo) data
							.getSerializableExtra("BookInfo");
					mShowDialog = true;
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
