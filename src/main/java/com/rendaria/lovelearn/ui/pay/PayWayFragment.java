/*
 * Shows a book's name, content, picture and bean cost, and lets the user buy it with learning
 * beans, open a recharge dialog or open the barcode view. Buying calls BuyBook, notifies the owner
 * through OnPayWayLinstener, then re-fetches the user so the balance line redraws. A scan comes
 * back as a Barcode bus event. Its payload is then passed to refreshUserInfo, which re-fetches the
 * user, shows a HomeDialogFragment with that value and posts RefreshMineView. Bus registration
 * spans onCreate to onDestroy.
 */
package com.rendaria.lovelearn.ui.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.AppActionEvent.EventType;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.home.HomeDialogFragment;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;

public class PayWayFragment extends DialogFragment implements OnClickListener, LoveLearnSyncImg {

	/**
	 * Implemented by the owner to learn that BuyBook succeeded. It is called before the follow-up
	 * user fetch completes.
	 */
	public interface OnPayWayLinstener {
		void OnSuccess();
	}
	public void setOnPayWayLinstener(OnPayWayLinstener mLinstener) {
		this.mLinstener = mLinstener;
	}
	private OnPayWayLinstener mLinstener;

	private ImageView item_img;
	private TextView item_name;
	private TextView item_content;
	private TextView item_price;
	private TextView tv_prompt;

	private String gid;
	private String name;
	private String content;
	private String picture;
	private String price;

	/**
	 * A single highlight span is shared by the price line and the balance line to color only their
	 * numbers.
	 */
	private ForegroundColorSpan mColorSpan = new ForegroundColorSpan(Color.parseColor("#ee79a8"));

	public static PayWayFragment newInstance(String gid, String name, String content, String picture, String price) {
		PayWayFragment f = new PayWayFragment();

		f.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

		Bundle b = new Bundle();
		b.putString("gid", gid);
		b.putString("name", name);
		b.putString("content", content);
		b.putString("picture", picture);
		b.putString("price", price);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Bundle bundle = getArguments();
		if (bundle != null) {
			gid = bundle.getString("gid");
			name = bundle.getString("name");
			content = bundle.getString("content");
			picture = bundle.getString("picture");
			price = bundle.getString("price");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_way, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		item_img = (ImageView) view.findViewById(R.id.item_img);
		item_name = (TextView) view.findViewById(R.id.item_name);
		item_content = (TextView) view.findViewById(R.id.item_content);
		item_price = (TextView) view.findViewById(R.id.item_price);
		tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
		view.findViewById(R.id.tv_learn_card).setOnClickListener(this);
		view.findViewById(R.id.tv_learn_bean).setOnClickListener(this);
		view.findViewById(R.id.tv_pay).setOnClickListener(this);
		view.findViewById(R.id.iv_close).setOnClickListener(this);

		item_name.setText(String.format("名称：%s", name));
		item_content.setText(String.format("内容：%s", content));
		imageLoader.displayImage(picture, item_img, itemOptions);
		SpannableStringBuilder builder = new SpannableStringBuilder(String.format("消耗：%s个学习豆", price));
		// "消耗：" is three characters, so the span starts at offset 3 and covers exactly the price
		// text. For price "20" it covers offsets 3 to 5.
		builder.setSpan(mColorSpan, 3, price.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		item_price.setText(builder);

		showMineBean();
	}

	private void showMineBean() {
		String rmb = AppContext.getInstance().getUser_2().rmb;
		SpannableStringBuilder builder1 = new SpannableStringBuilder(String.format("你现在有：%s个学习豆！请选择合适的方式开启课本点读。", rmb));
		// "你现在有：" is five characters, so for rmb "150" the highlight covers offsets 5 to 8, which
		// are the digits only.
		builder1.setSpan(mColorSpan, 5, rmb.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_prompt.setText(builder1);
	}

	/**
	 * beanNum decides whether a HomeDialogFragment appears. The Barcode path passes the event
	 * payload, while the purchase path passes an empty string, so that path only refreshes the
	 * data and the balance.
	 */
	private void refreshUserInfo(final String beanNum) {
		AppContext.getInstance().UserGet(new OperationResponseHandler(getActivity(), false, false) {

			@Override
			public void onSuccess(int code, String result) throws Exception {
				// The fetched user is stored first, and showMineBean then re-reads the balance
				// from AppContext.
				AppContext.getInstance().setUser(result);
				if (!TextUtils.isEmpty(beanNum)) {
					HomeDialogFragment mf = HomeDialogFragment.newInstance(beanNum);
					mf.show(getActivity().getSupportFragmentManager(), "HomeDialogFragment");
				}
				EventBus.getDefault().post(new AppActionEvent(EventType.RefreshMineView));
				showMineBean();
			}
		});
	}

	public void onEventMainThread(AppActionEvent e) {
		switch (e.eventType) {
		case Barcode:
			// The event's obj is converted with toString and becomes beanNum.
			refreshUserInfo(e.obj.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.tv_learn_card:
			UIHelper.showBarcodeView(getActivity());
			break;
		case R.id.tv_learn_bean:
			RechargeFragment rf = RechargeFragment.newInstance();
			// After a top-up only the balance line is redrawn from the current user data; no user
			// fetch is made on this path.
			rf.setOnRechargeListener(new RechargeFragment.OnRechargeListener() {

				@Override
				public void onPaySuccess() {
					showMineBean();
				}
			});
			rf.show(getActivity().getSupportFragmentManager(), "RechargeFragment");
			break;
		case R.id.tv_pay:
			// Buys the book gid. On success the owner is told first, then the user is re-fetched
			// without showing any dialog.
			AppContext.getInstance().BuyBook(gid, new OperationResponseHandler(getActivity(), true) {

				@Override
				public void onSuccess(int code, String result) throws Exception {
					mLinstener.OnSuccess();
					refreshUserInfo("");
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
