/*
 * Checks MineActivity with and without a login. With a login, balance is set through testApi, then
 * the test waits for the header's balance and the shared grade list before clicking each entry.
 * clickOpens reports which activity each click started. Without a login, protected entries must
 * lead to LoginActivity while settings still open.
 */
package com.rendaria.lovelearn.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineActivity;
import com.rendaria.lovelearn.ui.MineHistoryActivity;
import com.rendaria.lovelearn.ui.MineMessageActivity;
import com.rendaria.lovelearn.ui.MineOrderActivity;
import com.rendaria.lovelearn.ui.login.FeedbackActivity;
import com.rendaria.lovelearn.ui.login.LoginActivity;
import com.rendaria.lovelearn.ui.login.SetActivity;
import com.rendaria.lovelearn.ui.login.UserInfoActivity;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineFragmentTest extends AppTestBase {

	/**
	 * Clicks the view and returns the class name of the activity the click started.
	 */
	private static String clickOpens(MineActivity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void headerRefreshesFromServerAndEntriesOpenTheirScreens() throws Exception {
		// mGradeList is static and outlives single tests; clearing it lets the wait below prove
		// this activity refilled it.
		AppContext.mGradeList.clear();
		login("13800000002");
		// A balance of 30 gives the header a known value to wait for.
		testApi("TestSetRmb", "account", "13800000002", "rmb", "30");
		final MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
		final TextView bean = (TextView) a.findViewById(R.id.tv_mine_bean);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "30".equals(bean.getText().toString()) && !AppContext.mGradeList.isEmpty();
			}
		});
		assertEquals("小红", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("李老师", ((TextView) a.findViewById(R.id.txt_teacher)).getText().toString());

		a.findViewById(R.id.ll_mine_dubbing).performClick();
		// Dubbing and word both open with an Index extra, 0 and 1; word also opens TeaTaskActivity
		// with a TeacherHead extra.
		assertEquals(0, nextStarted(a).getIntExtra("Index", -1));
		a.findViewById(R.id.ll_mine_word).performClick();
		Intent word = nextStarted(a);
		assertEquals(TeaTaskActivity.class.getName(), word.getComponent().getClassName());
		assertEquals(1, word.getIntExtra("Index", -1));
		assertNotNull(word.getStringExtra("TeacherHead"));
		assertEquals(MineHistoryActivity.class.getName(), clickOpens(a, R.id.tv_collect));
		assertEquals(MineOrderActivity.class.getName(), clickOpens(a, R.id.ll_mine_order));
		assertEquals(MineMessageActivity.class.getName(), clickOpens(a, R.id.ll_mine_msg));
		assertEquals(SetActivity.class.getName(), clickOpens(a, R.id.ll_mine_setting));
		assertEquals(UserInfoActivity.class.getName(), clickOpens(a, R.id.root_mine_header));
		assertEquals(FeedbackActivity.class.getName(), clickOpens(a, R.id.ll_mine_feeback));
		a.findViewById(R.id.ll_app_evaluate).performClick();
		assertEquals("market://details?id=com.rendaria.lovelearn", nextStarted(a).getDataString());
		a.findViewById(R.id.ll_mine_share).performClick();
		// getLastShare exposes the parameters of the last share, here its url.
		assertEquals("http://download.example/xiazai.html?app=ing", OnekeyShare.getLastShare().get("url"));
		a.findViewById(R.id.ll_mine_recharge).performClick();
		// The recharge click adds a fragment in a pending transaction; executing it now makes the
		// tag lookup find it.
		a.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("RechargeFragment"));
	}

	@Test
	public void loggedOutEntriesAskForLoginButSettingsOpen() throws Exception {
		MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), clickOpens(a, R.id.ll_mine_order));
		assertEquals(LoginActivity.class.getName(), clickOpens(a, R.id.tv_collect));
		assertEquals(SetActivity.class.getName(), clickOpens(a, R.id.ll_mine_setting));
	}
}
