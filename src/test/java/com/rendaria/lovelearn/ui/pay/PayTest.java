/*
 * Exercises the app's paid paths against the in-process LoveLearnServer store: buying a unit with
 * learning beans, topping up beans through a recharge dialog paid with Alipay or WeChat, and
 * topping up with a typed or scanned card number. The helpers chain the screens the way the app
 * does: payWay goes from the map screen's study button to PayWayActivity, recharge opens the
 * fragment tagged RechargeFragment and waits for its products, and pay clicks pay, then picks a
 * type in the latest dialog. The setTestPaid switches on PayTask and WXAPIFactory decide whether a
 * payment comes back paid, and unpaid resets both after each test so one test's paid state cannot
 * carry into the next.
 */
package com.rendaria.lovelearn.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.plugin.zxing.CaptureActivity;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.AppTestBase;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.MineActivity;
import com.rendaria.lovelearn.ui.newmain.MapStudyActivity;
import com.rendaria.lovelearn.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;

import lovelearn.server.LoveLearnServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {

	@After
	public void unpaid() {
		PayTask.setTestPaid(false);
		WXAPIFactory.setTestPaid(false);
	}

	private static String rmb() {
		// Reads the balance straight from the server's users table as a string, so assertions
		// compare "0", "60" and so on, apart from what the app's cached user shows.
		return LoveLearnServer.store().find("users", "account", "13800000001").getString("rmb");
	}

	/** The text of the app's own toast (ToastViewUtil). */
	private static String appToast() {
		// The app's toast uses its own layout, so the text is taken from its toastInfo view rather
		// than from getTextOfLatestToast.
		return text(ShadowToast.getLatestToast().getView(), R.id.toastInfo);
	}

	/** The pay-way screen as the map's buy bar opens it for unit u102 (30 beans). */
	private static PayWayActivity payWay() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MapStudyActivity.class);
		// The unit is priced at 30 beans, and isBuy false makes the study button lead to buying
		// rather than studying.
		i.putExtra("isBuy", false).putExtra("unitGid", "u102").putExtra("articleId", "d101").putExtra("unitPrice", "30")
				.putExtra("unitName", "Unit 2").putExtra("articleName", "Hello!").putExtra("explain", "").putExtra("target", "");
		MapStudyActivity map = Robolectric.buildActivity(MapStudyActivity.class, i).setup().get();
		map.findViewById(R.id.tv_start_study).performClick();
		// The map only records the intent it started; the pay-way screen is built from that intent
		// here.
		return Robolectric.buildActivity(PayWayActivity.class, nextStarted(map)).setup().get();
	}

	/** Opens the recharge dialog of a, waits for its products and pays the first with the pay type. */
	private static DialogFragment recharge(FragmentActivity a, int entry) throws Exception {
		a.findViewById(entry).performClick();
		// Running pending transactions makes the dialog fragment's show take effect now, so
		// findFragmentByTag can find it.
		a.getSupportFragmentManager().executePendingTransactions();
		final DialogFragment rf = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("RechargeFragment");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pay button reading 立即支付6元 (pay 6 yuan now) marks that the products have
				// loaded with the first one chosen; each paid recharge below adds 60 beans.
				return text(rf.getView(), R.id.btn_pay).equals("立即支付6元");
			}
		});
		return rf;
	}

	/** The screen that WeChat (its stand-in) opens with its answer, once the order is made. */
	private static Intent wechatAnswer(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so nextStarted can still take it afterwards.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent answer = nextStarted(a);
		// The answer arrives as an intent for WXPayEntryActivity; the tests build that screen from
		// it to deliver the result.
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		return answer;
	}

	private static void pay(DialogFragment rf, boolean wechat) {
		rf.getView().findViewById(R.id.btn_pay).performClick();
		// The type chooser is a plain Dialog; Alipay is used when frame_wechat is not clicked, and
		// the dialog's own btn_pay confirms the choice.
		Dialog type = ShadowDialog.getLatestDialog();
		if (wechat) {
			type.findViewById(R.id.frame_wechat).performClick();
		}
		type.findViewById(R.id.btn_pay).performClick();
	}

	@Test
	public void unitIsRefusedWithoutBeansAndBoughtWithThem() throws Exception {
		login("13800000001");
		final PayWayActivity pay = payWay();
		// The balance line reads 余额：0学习豆, so the user starts with 0 beans.
		assertEquals("余额：0学习豆", text(pay.getWindow().getDecorView(), R.id.tv_user_menny));
		pay.findViewById(R.id.tv_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 学习豆不足，请先充值 (not enough beans, recharge first) is the refusal; the screen stays
				// open and no purchase row is written.
				return "学习豆不足，请先充值".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(pay.isFinishing());
		assertTrue(LoveLearnServer.store().list("purchases").isEmpty());

		// The balance is set to exactly the unit price, so the second attempt succeeds and leaves
		// 30 - 30 = 0.
		testApi("TestSetRmb", "account", "13800000001", "rmb", "30");
		pay.findViewById(R.id.tv_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals("u102", LoveLearnServer.store().list("purchases").getJSONObject(0).getString("gid"));
		assertEquals("0", rmb());
		// The app's cached user is checked too, so the deduction must reach both the server and
		// the client.
		assertEquals("0", AppContext.getInstance().getUser_2().rmb);
	}

	@Test
	public void alipayRechargeAnswersUnpaidUntilPaidThenBeansArrive() throws Exception {
		login("13800000001");
		// Started as UIHelper.showPayWay starts it (the map's buy bar, see the test above).
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayWayActivity.class).putExtra("gid", "u102")
				.putExtra("price", "30").putExtra("unitName", "Unit 2").putExtra("articleName", "Hello!");
		final PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, i).setup().get();
		DialogFragment rf = recharge(pay, R.id.tv_learn_bean);
		pay(rf, false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check comes first because getLatestToast has nothing to return until a
				// toast is shown; 用户取消 (user cancelled) is the answer while payment is off.
				return ShadowToast.getLatestToast() != null && "用户取消".equals(appToast());
			}
		});
		// Each attempt writes its own order: the unpaid first one has pay_status 0, and the paid
		// second one, at index 1, has status 1.
		assertEquals(0, LoveLearnServer.store().list("orders").getJSONObject(0).getIntValue("pay_status"));
		assertEquals("0", rmb());

		PayTask.setTestPaid(true);
		pay(rf, false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The balance line updates in place to 60 beans, that is 0 + 60 from one 6-yuan
				// product.
				return text(pay.getWindow().getDecorView(), R.id.tv_user_menny).equals("余额：60学习豆");
			}
		});
		assertEquals(1, LoveLearnServer.store().list("orders").getJSONObject(1).getIntValue("pay_status"));
		assertEquals("60", rmb());
	}

	@Test
	public void wechatRechargeFromMineTabClosesAndShowsBeansOncePaid() throws Exception {
		login("13800000001");
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		DialogFragment rf = recharge(mine, R.id.ll_mine_recharge);
		pay(rf, true);
		// Building WXPayEntryActivity from the captured intent delivers WeChat's answer; while
		// unpaid the app shows 你已取消微信支付 (you cancelled WeChat pay) and the balance stays 0.
		Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(mine)).setup();
		assertEquals("你已取消微信支付", appToast());
		assertEquals("0", rmb());

		WXAPIFactory.setTestPaid(true);
		pay(rf, true);
		Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(mine)).setup();
		assertEquals("60", rmb());
		final TextView bean = (TextView) mine.findViewById(R.id.tv_mine_bean);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once paid, the mine tab's bean count shows 60, and after pending transactions
				// run the recharge dialog's tag is no longer found.
				return bean.getText().toString().equals("60");
			}
		});
		mine.getSupportFragmentManager().executePendingTransactions();
		assertNull(mine.getSupportFragmentManager().findFragmentByTag("RechargeFragment"));
	}

	/** Waits for Alipay's answer: paid, the six-second wait begins. */
	private static void paid() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null && "支付成功".equals(appToast());
			}
		});
	}

	/** The six seconds after an Alipay payment end well when the screen turns or is left meanwhile. */
	@Test
	public void alipayWaitEndsWellWhenTheScreenTurnsOrIsLeft() throws Exception {
		login("13800000001");
		PayTask.setTestPaid(true);
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		// PayTask was set paid beforehand, so this first Alipay attempt succeeds at once.
		pay(recharge(c.get(), R.id.ll_mine_recharge), false);
		paid();
		// Turned: the restored dialog closes once the payment is reported.
		final MineActivity turned = c.recreate().get();
		// The screen is recreated during the wait; the restored dialog lives on the new instance,
		// and it must be removed there before the cached balance of 60 is checked.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return turned.getSupportFragmentManager().findFragmentByTag("RechargeFragment") == null;
			}
		});
		assertEquals("60", AppContext.getInstance().getUser_2().rmb);

		pay(recharge(turned, R.id.ll_mine_recharge), false);
		paid();
		// A second recharge is paid, then the screen is paused and stopped during the wait; the
		// cached balance must still reach 60 + 60 = 120.
		c.pause().stop();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "120".equals(AppContext.getInstance().getUser_2().rmb);
			}
		});
	}

	@Test
	public void cardRechargeRefusesUnknownCardThenScannedCardPaysForBook() throws Exception {
		login("13800000001");
		// Nothing in the app creates PayWayFragment: a plain host shows it, as a book screen would.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The last argument, "20", is the book's price in beans, which the later drop from 100 to
		// 80 bears out.
		PayWayFragment f = PayWayFragment.newInstance("b2", "绘本2", "12页", "", "20");
		// A one-element array lets the anonymous listener set a flag the test can read.
		final boolean[] bought = new boolean[1];
		f.setOnPayWayLinstener(new PayWayFragment.OnPayWayLinstener() {
			@Override
			public void OnSuccess() {
				bought[0] = true;
			}
		});
		f.show(host.getSupportFragmentManager(), "PayWayFragment");
		host.getSupportFragmentManager().executePendingTransactions();
		final View root = f.getView();
		// With 0 beans the pay button is refused and OnSuccess is not called.
		root.findViewById(R.id.tv_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "学习豆不足，请先充值".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(bought[0]);

		root.findViewById(R.id.tv_learn_card).performClick();
		// tv_learn_card starts the card screen from the host, and the test builds it from that
		// intent.
		Intent card = nextStarted(host);
		final BarcodeViewActivty barcode = Robolectric.buildActivity(BarcodeViewActivty.class, card).setup().get();
		((EditText) barcode.findViewById(R.id.et_barcode)).setText("NO-SUCH-CARD");
		barcode.findViewById(R.id.btn_affirm).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 序列号无效 (invalid serial number) answers a card the server does not know, and the
				// card screen stays open.
				return "序列号无效".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(barcode.isFinishing());

		// Registers card C200 worth 100 beans on the server before it is scanned.
		testApi("TestAddCard", "cardno", "C200", "rmb", "100");
		barcode.findViewById(R.id.btn_barcode).performClick();
		Intent scan = nextStarted(barcode);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The card in front of the camera.
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).putExtra("CAPTURE_CODE", "C200")).setup().get();
		// The scanner is built with CAPTURE_CODE set to C200 and reports that code as its result;
		// receiveResult hands the result code and intent back to the card screen, which fills its
		// number field.
		shadowOf(barcode).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("C200", ((EditText) barcode.findViewById(R.id.et_barcode)).getText().toString());
		barcode.findViewById(R.id.btn_affirm).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Accepting the known card finishes the card screen, and the fragment's prompt
				// shows the new balance of 100.
				return barcode.isFinishing() && text(root, R.id.tv_prompt).startsWith("你现在有：100个");
			}
		});

		root.findViewById(R.id.tv_pay).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Paying again takes 100 - 20 = 80, fires OnSuccess and records a purchase of b2.
				return text(root, R.id.tv_prompt).startsWith("你现在有：80个");
			}
		});
		assertTrue(bought[0]);
		assertEquals("b2", LoveLearnServer.store().list("purchases").getJSONObject(0).getString("gid"));
	}
}
