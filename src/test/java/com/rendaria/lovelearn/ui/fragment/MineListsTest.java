/*
 * Tests the lists under the mine screens against the test server. The test first changes server
 * state by issuing the app's own calls with a handler that ignores success, or by testApi, and
 * waits for the server store. It then opens each list activity and waits with rows until the shown
 * list holds the expected count. Rows are read via the adapter, and clicks are checked through
 * started intents, toasts or the activity result. Covered are orders and recharges, a message
 * leading to a lesson that shows up in collections after collecting, and a prize leading to
 * vouchers, where only a usable voucher is returned.
 */
package com.rendaria.lovelearn.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.dialog.PrizeDialogActivity;
import com.rendaria.lovelearn.ui.MineHistoryActivity;
import com.rendaria.lovelearn.ui.MineMessageActivity;
import com.rendaria.lovelearn.ui.MineOrderActivity;
import com.rendaria.lovelearn.ui.MineVoucherActivity;
import com.rendaria.lovelearn.ui.TinyDetailsActivty;
import com.rendaria.lovelearn.ui.login.LoginActivity;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import net.ixvetor.app.OperationResponseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MineListsTest extends AppTestBase {

	/** The list of the shown fragment of a, once it holds n rows. */
	static ListView rows(final Activity a, final int n) throws Exception {
		// A one-element array lets the anonymous Callable hand its result back, since a captured
		// local must be final.
		final ListView[] lv = new ListView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Starts with the activity's own list. Any visible fragment with a view then
				// replaces it, so a tabbed activity returns the list of the tab now shown.
				lv[0] = (ListView) a.findViewById(R.id.base_list);
				if (a instanceof FragmentActivity && ((FragmentActivity) a).getSupportFragmentManager().getFragments() != null) {
					for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
						if (f != null && !f.isHidden() && f.getView() != null) {
							lv[0] = (ListView) f.getView().findViewById(R.id.base_list);
						}
					}
				}
				// Footers are excluded from the count, so a loading footer does not satisfy n.
				return lv[0] != null && lv[0].getAdapter().getCount() - lv[0].getFooterViewsCount() == n;
			}
		});
		return lv[0];
	}

	static String text(ListView lv, int row, int id) {
		// Builds the row through the adapter, so no layout is needed and off-screen rows can be
		// read too.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	static OperationResponseHandler quiet() {
		// onSuccess is empty, so the calls using this handler only change server state.
		return new OperationResponseHandler(RuntimeEnvironment.getApplication(), false) {
			@Override
			public void onSuccess(int code, String result) {
			}
		};
	}

	@Test
	public void ordersTabShowsOrdersAndRechargeTabShowsRecharges() throws Exception {
		login("13800000001");
		// Card C100 is worth 100. BuyRMB and OrderAdd run asynchronously, so the test waits until
		// the server holds one order and one recharge.
		testApi("TestAddCard", "cardno", "C100", "rmb", "100");
		AppContext.getInstance().BuyRMB("C100", quiet());
		AppContext.getInstance().OrderAdd("pr1", "1", "", "", quiet());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LoveLearnServer.store().list("orders").size() == 1 && LoveLearnServer.store().list("recharges").size() == 1;
			}
		});
		MineOrderActivity a = Robolectric.buildActivity(MineOrderActivity.class).setup().get();
		ListView orders = rows(a, 1);
		assertEquals("60学习豆", text(orders, 0, R.id.item_name));
		assertEquals("¥6", text(orders, 0, R.id.item_amount));
		assertEquals("未支付", text(orders, 0, R.id.item_status));

		// Switching to the recharge tab hides the orders fragment, and rows then picks up the
		// recharge list.
		a.findViewById(R.id.txt_rechage).performClick();
		ListView recharges = rows(a, 1);
		assertEquals("余额：100学习豆", text(recharges, 0, R.id.item_rmb));
	}

	@Test
	public void messageOpensLessonWhoseCollectShowsInCollections() throws Exception {
		login("13800000001");
		MineMessageActivity m = Robolectric.buildActivity(MineMessageActivity.class).setup().get();
		ListView messages = rows(m, 2);
		messages.performItemClick(null, 0, 0);
		Intent lesson = nextStarted(m);
		assertEquals(TinyDetailsActivty.class.getName(), lesson.getComponent().getClassName());
		// The message opens its lesson with isTinyOrEx 1.
		assertEquals(1, lesson.getIntExtra("isTinyOrEx", 0));

		final TinyDetailsActivty details = Robolectric.buildActivity(TinyDetailsActivty.class, lesson).setup().get();
		settle();
		details.findViewById(R.id.ll_collect).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the collect button to become selected after the click, before opening
				// the collections list.
				return details.findViewById(R.id.ll_collect).isSelected();
			}
		});

		MineHistoryActivity h = Robolectric.buildActivity(MineHistoryActivity.class).setup().get();
		ListView collects = rows(h, 1);
		collects.performItemClick(null, 0, 0);
		Intent again = nextStarted(h);
		assertEquals(TinyDetailsActivty.class.getName(), again.getComponent().getClassName());
		// The collected lesson reopens with the same gid the message passed.
		assertEquals(lesson.getStringExtra("gid"), again.getStringExtra("gid"));
	}

	@Test
	public void prizeLeadsToVouchersAndAPickedVoucherReturnsOnlyWhenUsable() throws Exception {
		Intent prize = new Intent(RuntimeEnvironment.getApplication(), PrizeDialogActivity.class).putExtra("type", 1);
		PrizeDialogActivity p = Robolectric.buildActivity(PrizeDialogActivity.class, prize).setup().get();
		p.findViewById(R.id.v_detail).performClick();
		// Logged out, the prize detail leads to login.
		assertEquals(LoginActivity.class.getName(), nextStarted(p).getComponent().getClassName());

		login("13800000001");
		p = Robolectric.buildActivity(PrizeDialogActivity.class, prize).setup().get();
		p.findViewById(R.id.v_detail).performClick();
		Intent coupons = nextStarted(p);
		assertEquals(MineVoucherActivity.class.getName(), coupons.getComponent().getClassName());
		// Logged in, it opens the vouchers and closes the prize dialog.
		assertTrue(p.isFinishing());
		MineVoucherActivity browse = Robolectric.buildActivity(MineVoucherActivity.class, coupons).setup().get();
		// Opened without a type extra, the voucher list is only for browsing, so clicking a
		// voucher leaves it open.
		rows(browse, 2).performItemClick(null, 1, 1);
		assertFalse(browse.isFinishing());

		// A caller that pays picks a voucher for its type (UIHelper.showMineVoucherActivity).
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), MineVoucherActivity.class).putExtra("type", 4);
		MineVoucherActivity v = Robolectric.buildActivity(MineVoucherActivity.class, pick).setup().get();
		ListView vouchers = rows(v, 2);
		// Row 1 is expired. Clicking it shows a toast and keeps the list open, while the usable
		// row 0 returns RESULT_OK with its gid and price.
		assertEquals("已失效", text(vouchers, 1, R.id.btn_user));
		vouchers.performItemClick(null, 1, 1);
		assertEquals("该卷无法使用", ShadowToast.getTextOfLatestToast());
		assertFalse(v.isFinishing());
		vouchers.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals("v100011", shadowOf(v).getResultIntent().getStringExtra("gid"));
		assertEquals("5", shadowOf(v).getResultIntent().getStringExtra("jiage"));
	}
}
