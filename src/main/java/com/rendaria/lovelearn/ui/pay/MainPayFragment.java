/*
 * A payment dialog fragment that lets the user pick Alipay or WeChat, creates an order on the
 * server and passes the returned order details to the matching inherited payment call. The
 * arguments set in newInstance are read back into fields in onCreate. The pay button runs payBook,
 * then onLinePay, then the server response, and finally payAliPayInfo or payWeiPayInfo. Success
 * comes either through the resultPayAliPay callback or through a WXPAYSuccess event on EventBus,
 * which is registered from onCreate to onDestroy. Both paths post PAYSuccess and close the dialog.
 */
package com.rendaria.lovelearn.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.pay.demo.SignUtils;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.AppActionEvent.EventType;
import com.rendaria.lovelearn.bean.PayInfo;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.widget.LoadingDialog;

public class MainPayFragment extends BasePayFragment implements OnClickListener {

	private String subject;
	private String gid ;
	private String coupon_number ;
	private View ll_alipay, ll_wechat;
	private View btn_pay;

	/**
	 * Values travel in the arguments Bundle rather than the constructor, so a re-created fragment
	 * finds them again in onCreate.
	 */
	public static MainPayFragment newInstance(String gid, String coupon_number, String subject) {
		MainPayFragment f = new MainPayFragment();
		f.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		Bundle b = new Bundle();
		b.putString("gid", gid);
		b.putString("coupon_number", coupon_number);
		b.putString("subject", subject);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; while registered, onEventMainThread receives the
		// WeChat result.
		EventBus.getDefault().register(this);
		Bundle bundle = getArguments();
		// Without arguments the three fields stay null and are sent to OrderAdd as they are.
		if (bundle != null) {
			gid = bundle.getString("gid");
			coupon_number = bundle.getString("coupon_number");
			subject = bundle.getString("subject");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mainpay, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		ll_alipay = view.findViewById(R.id.ll_alipay);
		// Alipay starts selected, so pressing pay right away makes payBook choose type 1.
		ll_alipay.setSelected(true);
		ll_wechat = view.findViewById(R.id.ll_wechat);
		btn_pay = view.findViewById(R.id.btn_pay);
		ll_alipay.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		view.findViewById(R.id.iv_close).setOnClickListener(this);
	}

	public void onLinePay(final int payType) {
		// Disabled until onFinish, so repeated taps cannot add several orders for one purchase.
		btn_pay.setEnabled(false);
		AppContext.getInstance().OrderAdd(gid, payType+"", coupon_number, "",
				new OperationResponseHandler(getActivity(), true) {

					@Override
					public void onSuccess(int code, String result) throws Exception {
						PayInfo e = JSON.parseObject(result, PayInfo.class);
						// Uses the payType captured at call time, so changing the selection during
						// the request has no effect on this order.
						switch (payType) {
						case 1:
							// alipay
							final String info = SignUtils.getPayInfo(subject, subject, e.pay_amount, e.order_no,
									e.url);
							payAliPayInfo(info);
							break;
						case 2:
							payWeiPayInfo(subject, e.order_no, e.url, e.pay.dic.total_fee, e.pay.dic.nonce_str,
									e.pay.dic.trade_type, e.pay.dic.spbill_create_ip, e.pay.dic.appid,
									e.pay.dic.mch_id, e.pay.sign);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						btn_pay.setEnabled(true);
					}
				});
	}

	@Override
	void resultPayAliPay(int result) {
		// Only result 200 is handled; any other code leaves the dialog open with no message.
		if (result == 200) {
			// 默认支付成功,模拟请求服务器等待时间
			// Kept for the wait's end: the fragment may be detached by then (the screen turned).
			final Activity activity = getActivity();
			final LoadingDialog mDialog = new LoadingDialog(activity);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(6000);
					} catch (Exception e) {
					}
					// Uses the activity kept earlier, because getActivity() may return null by the
					// time the wait ends.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A detached dialog is gone with its screen, and a screen left meanwhile
							// has saved its state; either way the payment is still reported.
							if (isAdded()) {
								mDialog.dismiss();
								dismissAllowingStateLoss();
							}
							EventBus.getDefault().post(new AppActionEvent(EventType.PAYSuccess));
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case WXPAYSuccess:
			EventBus.getDefault().post(new AppActionEvent(EventType.PAYSuccess));
			// Posts PAYSuccess before dismissing, so the event goes out even if the dismissal
			// fails.
			dismiss();
			break;
		default:
			break;
		}
	}

	private void payBook() {
		// 0 means no method is selected; 1 is Alipay and 2 is WeChat, the codes onLinePay switches
		// on.
		int payType = 0;
		if (ll_alipay.isSelected()) {
			payType = 1;
		} else if (ll_wechat.isSelected()) {
			payType = 2;
		}
		if (payType == 0) {
			Toast.makeText(getActivity(), "请选择支付方式！", Toast.LENGTH_SHORT).show();
			return;
		}
		onLinePay(payType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.ll_alipay:
			// Selecting one method clears the other, so at most one is selected at a time.
			if (!ll_alipay.isSelected()) {
				ll_alipay.setSelected(true);
				ll_wechat.setSelected(false);
			}
			break;
		case R.id.ll_wechat:
			if (!ll_wechat.isSelected()) {
				ll_wechat.setSelected(true);
				ll_alipay.setSelected(false);
			}
			break;
		case R.id.btn_pay:
			payBook();
			break;
		default:
			break;
		}
	}
}
