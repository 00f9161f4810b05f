/*
 * Shows a recharge screen that loads voucher packages into a three-column grid, lets the user pick
 * one, and on the pay button asks for a payment method, creates an order on the server and hands
 * the returned order data to the base class's payment calls. The selection lives in each
 * PayVoucherInfo's isSelect flag inside mData, which the adapter, the pay button label and the pay
 * click all share. Completion comes back through EventBus: a PAYSuccess or WXPAYSuccess event
 * reloads the user, broadcasts a profile refresh, notifies the listener and closes the screen.
 * That path works only while the fragment is registered, from onCreate to onDestroy.
 */
package com.rendaria.lovelearn.ui.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.pay.demo.SignUtils;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.PayInfo;
import com.rendaria.lovelearn.bean.PayVoucherInfo;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.widget.PayTypeDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.widget.LoadingDialog;

@SuppressLint("InflateParams") public class RechargeFragment extends BasePayFragment implements OnClickListener{
	
	/**
	 * Vouchers from the server, indexed by adapter position; the tap handler in PayAdapter leaves
	 * a single item selected.
	 */
	private List<PayVoucherInfo> mData = new ArrayList<PayVoucherInfo>();
	private View ll_alipay;
	private View ll_wechat;
	private TextView btn_pay;
	private PayAdapter mAdapter;
	private TextView tv_account;
	private TextView tv_money;
	private RecyclerView base_list;
	
	/**
	 * Called after a successful payment once the user record is reloaded, just before the screen
	 * closes.
	 */
	public interface OnRechargeListener {
		public void onPaySuccess();
	}
	OnRechargeListener mListener;
	
	public static RechargeFragment newInstance() {
		RechargeFragment newFragment = new RechargeFragment();
		newFragment.setStyle(0, android.R.style.Theme_Translucent_NoTitleBar);
        return newFragment;
	}
	
	 @Override public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Paired with unregister in onDestroy, so payment events posted while the fragment lives
		 // reach onEventMainThread.
		 EventBus.getDefault().register(this);
	 }
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge,null);
		initView(view);
		initData();
        return view;
	}
	
	private void initView(View view){
		ll_alipay = view.findViewById(R.id.ll_alipay);
		// The first row starts selected, and each click handler below deselects the other row, so
		// one of the two stays selected.
		ll_alipay.setSelected(true);
		ll_wechat = view.findViewById(R.id.ll_wechat);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		
		mAdapter = new PayAdapter();
		base_list = (RecyclerView)view.findViewById(R.id.base_list);
		// Three columns: for example, seven vouchers fill rows of 3, 3 and 1.
		base_list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		base_list.setAdapter(mAdapter);
		
		btn_pay = (TextView)view.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		
		view.findViewById(R.id.action_bar_back).setOnClickListener(this);
		ll_alipay.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		
		// With no user, the account and balance texts keep their layout defaults.
		LLUser mUser = AppContext.getInstance().getUser_2();
		if (mUser != null) {
			tv_account.setText(String.format("充值账号:%s", mUser.nickname));
			tv_money.setText(String.format("余额:%s学习豆", mUser.rmb));
		}
	}
	
	private void initData() {
		AppContext.getInstance().ProductGet(new OperationResponseHandler(getActivity(), true) {
			@Override public void onSuccess(int code, String result) throws Exception {
				// Clearing first keeps a repeated load from doubling the list.
				mData.clear();
				JSONObject jsonObject = JSON.parseObject(result);
				mData.addAll(JSON.parseArray(jsonObject.getString("list"), PayVoucherInfo.class));
				// Preselecting the first item gives the pay button a price and the pay click a
				// selected voucher; an empty list leaves the button text unchanged and makes the
				// pay click do nothing.
				if (mData.size()>0) {
					PayVoucherInfo info = mData.get(0);
					info.isSelect = true;
					btn_pay.setText(String.format("立即支付%s元", info.price));
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void refreshUserInfo(String payGetBeanNum) {
		AppContext.getInstance().UserGet(new OperationResponseHandler(getActivity(), false, false) {
			@Override public void onSuccess(int code, String result) throws Exception {
				// The fresh user, with its new balance, is stored before RefreshMineView is
				// posted, so receivers read updated data.
				AppContext.getInstance().setUser(result);
				EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshMineView));
				if (mListener!=null) {
					mListener.onPaySuccess();
				}
				RechargeFragment.this.dismiss();
			}
		});
	}
	
	/**
	 * Greenrobot EventBus delivers to this method on the main thread; both success types take the
	 * same path.
	 */
	public void onEventMainThread(AppActionEvent event) {
		switch (event.eventType) {
		case WXPAYSuccess:
		case PAYSuccess:
			refreshUserInfo(payGetBeanNum);
			break;
		default:
			break;
		}
	}
	
	public void setOnRechargeListener(OnRechargeListener mListener) {
		this.mListener = mListener;
	}
	
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			dismiss();
			break;
		case R.id.ll_alipay:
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
			// The payment method comes from this dialog's choice, not from the ll_alipay and
			// ll_wechat rows.
			final PayTypeDialog dialog = new PayTypeDialog(getActivity());
			dialog.builder().setPositiveButton(new OnClickListener() {
				@Override public void onClick(View v) {
					int payType = dialog.getPayType();
					// A pay type of 0 means no method was chosen in the dialog.
					if (payType == 0) {
						Toast.makeText(getActivity(), "请选择支付方式！", Toast.LENGTH_SHORT).show();
					}else {
						for (PayVoucherInfo info : mData) {
							if (info.isSelect) {
								// Recorded before the order is created so the success path can
								// pass it to refreshUserInfo.
								payGetBeanNum = info.rmb;
								onLinePay(payType,info.gid,info.name);
								break;
							}
						}
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	//支付
	public void onLinePay(final int payType, String gid, final String subject) {
		// Disabled so a second tap cannot add a second order while the request is pending;
		// onFinish below re-enables it.
		btn_pay.setEnabled(false);
		// The pay type is sent as text, so 2 becomes "2"; the two empty strings fill the remaining
		// order arguments.
		AppContext.getInstance().OrderAdd(gid, payType + "", "", "", new OperationResponseHandler(getActivity(), true) {
			@Override public void onSuccess(int code, String result) throws Exception {
				PayInfo info = JSON.parseObject(result, PayInfo.class);
				switch (payType) {
				// Type 1 builds a signed order string from the subject, amount, order number and
				// url; type 2 passes the prepay fields from info.pay.dic with its sign; any other
				// type does nothing.
				case 1:
					//支付宝支付
					String payInfo = SignUtils.getPayInfo(subject, subject, info.pay_amount, info.order_no,info.url);
					payAliPayInfo(payInfo);
					break;
				case 2://微信支付
					payWeiPayInfo(subject, info.order_no, info.url, info.pay.dic.total_fee, info.pay.dic.nonce_str, info.pay.dic.trade_type, info.pay.dic.spbill_create_ip, info.pay.dic.appid, info.pay.dic.mch_id, info.pay.sign);
					break;
				default:
					break;
				}
			}
			@Override public void onFinish() {
				super.onFinish();
				btn_pay.setEnabled(true);
			}
		});
	}
	@Override void resultPayAliPay(int code) {
		// Only code 200 starts the wait; any other code leaves the screen as it is.
		if (code == 200) {
			// Kept for the wait's end: the fragment may be detached by then (the screen turned).
			final Activity activity = getActivity();
			final LoadingDialog mDialog = new LoadingDialog(activity);
			// Not cancelable, so the user cannot close the wait dialog during the delay.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
			// The 6000 ms sleep runs on a background thread so the UI stays responsive; an
			// interruption just ends the wait early.
			new Thread(){
				@Override public void run() {
					try {
						sleep(6000);
					} catch (Exception e) {
					}
					// The dialog and the fragment must be dismissed on the main thread, so the
					// finish step is posted there.
					activity.runOnUiThread(new Runnable() {
						@Override public void run() {
							// A detached dialog is gone with its screen, and a screen left meanwhile
							// has saved its state; either way the payment is still reported.
							if (isAdded()) {
								mDialog.dismiss();
								dismissAllowingStateLoss();
							}
							// This event comes back to onEventMainThread, which reloads the user
							// through refreshUserInfo.
							EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.PAYSuccess));
						}
					});
				}
			}.start();
		}
	}
	@Override public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	class PayAdapter extends RecyclerView.Adapter<BViewHolder> implements LoveLearnSyncImg {
		@Override public void onBindViewHolder(BViewHolder holder, int position) {
			// The click listener captures this row's voucher, so a tap selects exactly the bound
			// item.
			final PayVoucherInfo e = mData.get(position);
			holder.item_price.setText(String.format("¥%s", e.price));
			holder.item_bean.setText(e.name);
			holder.ll_root.setSelected(e.isSelect);
			holder.ll_root.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					// Every flag is cleared before one is set, and notifyDataSetChanged redraws
					// all cells because the previously selected position is not tracked.
					for (PayVoucherInfo info : mData) {
						info.isSelect = false;
					}
					e.isSelect = true;
					notifyDataSetChanged();
					btn_pay.setText(String.format("立即支付%s元", e.price));
				}
			});
		}
		@Override public BViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			BViewHolder mHolder = new BViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_addvoucher_layout,viewGroup, false));
			return mHolder;
		}
		@Override public int getItemCount() {return mData.size();}
	}
	
	/**
	 * Holds the three views looked up once for each inflated cell.
	 */
	class BViewHolder extends RecyclerView.ViewHolder {
		TextView item_bean;
		TextView item_price;
		View ll_root;
		public BViewHolder(View convertView) {
			super(convertView);
			ll_root = convertView.findViewById(R.id.ll_root);
			item_bean = (TextView) convertView.findViewById(R.id.item_bean);
			item_price = (TextView) convertView.findViewById(R.id.item_price);
		}
	}
	
	/**
	 * The rmb value of the voucher being paid for, set in the pay click and passed on to
	 * refreshUserInfo.
	 */
	public String payGetBeanNum;
}
