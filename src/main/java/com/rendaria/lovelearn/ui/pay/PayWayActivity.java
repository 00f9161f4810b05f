/*
 * Confirms buying a study unit with learning beans and offers a top-up. Unit details come from
 * intent extras, and the price and current balance are shown from the user cached in AppContext.
 * Paying calls BuyUnit, then reloads the user and closes the screen. The bean link opens
 * RechargeFragment. Because the activity is registered on EventBus from onCreate until onDestroy,
 * a Barcode event posted by BarcodeViewActivty reloads the user and shows the beans gained in a
 * HomeDialogFragment.
 */
package com.rendaria.lovelearn.ui.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.home.HomeDialogFragment;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

public class PayWayActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Filled from intent extras in onCreate; gid is the id sent to BuyUnit, and the others are
	 * only displayed.
	 */
	private String gid, price, unitName, articleName, explain, target;
	private TextView tv_content1, tv_content2, tv_content3, tv_pay, tv_user_menny;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any click can start a purchase and unregistered in onDestroy, so
		// events arrive only while this activity exists.
		EventBus.getDefault().register(this);// 注册事件订阅者
		setContentView(R.layout.activty_pay_way);

		gid = getIntent().getStringExtra("gid");
		price = getIntent().getStringExtra("price");
		unitName = getIntent().getStringExtra("unitName");
		articleName = getIntent().getStringExtra("articleName");
		explain = getIntent().getStringExtra("explain");
		target = getIntent().getStringExtra("target");

		initView();
	}

	private void initView() {
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		tv_content3 = (TextView) findViewById(R.id.tv_content3);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_user_menny = (TextView) findViewById(R.id.tv_user_menny);
		findViewById(R.id.tv_learn_bean).setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		findViewById(R.id.action_bar_back).setOnClickListener(this);

		tv_pay.setText(String.format("确认支付：%s学习豆", price));
		if (!TextUtils.isEmpty(explain)) {
			tv_content1.setText(explain.trim());
		}
		tv_content2.setText(String.format("学习主题：%s", articleName));
		tv_content3.setText(target);

		showMineBean();
	}

	private void showMineBean() {
		// Reads the cached user, so it shows a new balance only after refreshUserInfo has called
		// setUser.
		tv_user_menny.setText(String.format("余额：%s学习豆", AppContext.getInstance().getUser_2().rmb));
	}

	/**
	 * beanNum picks the outcome: a non-empty value from a redeemed code shows the gained beans and
	 * the new balance and keeps the screen open, while an empty value after a purchase closes it.
	 * In both cases RefreshMineView is posted.
	 */
	private void refreshUserInfo(final String beanNum) {
		AppContext.getInstance().UserGet(new OperationResponseHandler(PayWayActivity.this, false, false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				AppContext.getInstance().setUser(result);
				if (!TextUtils.isEmpty(beanNum)) {// 绑定完成后弹出获取的学习豆
					HomeDialogFragment mf = HomeDialogFragment.newInstance(beanNum);
					mf.show(getSupportFragmentManager(), "HomeDialogFragment");
					showMineBean();
				} else {
					PayWayActivity.this.finish();
				}
				EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshMineView));
			}
		});
	}

	/**
	 * EventBus delivers this on the main thread; only Barcode is handled, and e.obj is the BuyRMB
	 * result string.
	 */
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case Barcode:
			refreshUserInfo(e.obj.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tv_learn_bean:
			RechargeFragment rf = RechargeFragment.newInstance();
			// The recharge callback only redraws the balance from the cached user.
			rf.setOnRechargeListener(new RechargeFragment.OnRechargeListener() {

				@Override
				public void onPaySuccess() {
					showMineBean();
				}
			});
			rf.show(getSupportFragmentManager(), "RechargeFragment");
			break;
		case R.id.tv_pay:
			AppContext.getInstance().BuyUnit(gid, new OperationResponseHandler(PayWayActivity.this, true) {

				@Override
				public void onSuccess(int code, String result) throws Exception {
					// Shows the server's result text, tells home screens to reload units, then
					// reloads the user with an empty beanNum, which closes this screen.
					Toast.makeText(PayWayActivity.this, result, Toast.LENGTH_SHORT).show();
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshHomeUnit));
					refreshUserInfo("");
					UIHelper.startAudioService(PayWayActivity.this, 4);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
