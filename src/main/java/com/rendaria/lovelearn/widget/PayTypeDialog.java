/*
 * Shows a bottom sheet for choosing between two payment options and then paying. builder()
 * inflates the layout and wires the two option frames so that exactly one is selected. Each
 * selection updates the label and payType (1 for the first frame, 2 for the second). builder()
 * also pins the window to the bottom-left at full display width. The pay handler passed to
 * setPositiveButton can read getPayType() before the dialog closes. builder() must run before any
 * other method.
 */
package com.rendaria.lovelearn.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

public class PayTypeDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView btn_pay;
	private ImageView image_close;
	private TextView txt_patype;
	private FrameLayout frame_alipay, frame_wechat;
	private Display display;
	/**
	 * Holds 1 or 2 according to the last frame tapped; it starts at 1 to match the first frame
	 * being preselected.
	 */
	private int payType;

	public PayTypeDialog(Context context) {
		payType = 1;
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public PayTypeDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_paytype, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		btn_pay = (TextView) view.findViewById(R.id.btn_pay);
		txt_patype = (TextView) view.findViewById(R.id.txt_patype);
		image_close = (ImageView) view.findViewById(R.id.image_close);
		frame_alipay = (FrameLayout) view.findViewById(R.id.frame_alipay);
		// This listener uses frame_wechat, which is assigned a few lines later. That is fine
		// because the listener only runs on a click, after builder() has finished.
		frame_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frame_alipay.setSelected(true);
				frame_wechat.setSelected(false);
				txt_patype.setText("支付方式：支付宝");
				payType = 1;
			}
		});
		// 默认选择支付宝
		frame_alipay.setSelected(true);
		frame_wechat = (FrameLayout) view.findViewById(R.id.frame_wechat);
		frame_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frame_alipay.setSelected(false);
				frame_wechat.setSelected(true);
				txt_patype.setText("支付方式：微信");
				payType = 2;
			}
		});
		image_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon dismisses without calling the pay listener.
				dialog.dismiss();
			}
		});
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// 设置Dialog位置
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with x and y set to 0 puts the sheet flush with the screen's bottom
		// edge.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				display.getWidth(),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * Returns the choice in effect at the moment of the call; 1 means no other option was picked.
	 */
	public int getPayType() {
		return payType;
	}

	public PayTypeDialog setPositiveButton(final View.OnClickListener listener) {
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it still sees the current payType and the
				// dialog's views.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public PayTypeDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	private void setLayout() {

	}

	public void show() {
		setLayout();
		dialog.show();
	}
}
