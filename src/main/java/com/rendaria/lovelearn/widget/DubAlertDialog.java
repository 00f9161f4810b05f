/*
 * Wraps a Dialog with a replaceable content area and up to two footer buttons, and reports taps
 * through onButtonClick. The constructor builds the whole dialog at once, so ll_content_view can
 * be filled before show; getDubAlertDialog does this with a single text view. Either button hides
 * itself when its label is empty, and the footer is hidden when no callback is given. A button tap
 * runs the callback if there is one, then dismisses the dialog.
 */
package com.rendaria.lovelearn.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

@SuppressLint("InflateParams")
public class DubAlertDialog implements View.OnClickListener {
	private Context context;
	/**
	 * Public so callers can swap the dialog's body, as getDubAlertDialog does.
	 */
	public LinearLayout ll_content_view;
	private View vRoot;
	private String leftStr, rightStr;
	private Dialog dialog;
	private onButtonClick buttonClick;

	public DubAlertDialog(Context context, String leftStr, String rightStr,
			onButtonClick buttonClick) {
		this.context = context;
		this.leftStr = leftStr;
		this.rightStr = rightStr;
		this.buttonClick = buttonClick;
		initDialog();
	}

	/**
	 * Same dialog with a title line above its content; an empty title shows none.
	 */
	public DubAlertDialog(Context context, String title, String leftStr,
			String rightStr, onButtonClick buttonClick) {
		this(context, leftStr, rightStr, buttonClick);
		if (!TextUtils.isEmpty(title)) {
			// The layout has no title view, so the content is wrapped with one.
			LinearLayout wrapper = new LinearLayout(context);
			wrapper.setOrientation(LinearLayout.VERTICAL);
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			tv_title.setTextSize(18);
			tv_title.setTextColor(0xFF333333);
			tv_title.setGravity(Gravity.CENTER);
			// 12 dp converted to pixels: at density 2 the padding is 24 px.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			tv_title.setPadding(pad, pad, pad, pad);
			wrapper.setBackgroundColor(Color.WHITE);
			((ViewGroup) vRoot.getParent()).removeView(vRoot);
			wrapper.addView(tv_title, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// vRoot was attached by setContentView in initDialog and is detached just above, since
			// a view can have only one parent; it now sits below the title.
			wrapper.addView(vRoot);
			dialog.setContentView(wrapper);
		}
	}

	private void initDialog() {
		dialog = new Dialog(context, R.style.simpleAlertDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		vRoot = LayoutInflater.from(context).inflate(R.layout.dialog_dub_alert,
				null);
		ll_content_view = (LinearLayout) vRoot
				.findViewById(R.id.ll_content_view);

		TextView tv_left = (TextView) vRoot.findViewById(R.id.tv_left),tv_right = (TextView) vRoot
				.findViewById(R.id.tv_right);
		// An empty label hides that button's whole container.
		if(!TextUtils.isEmpty(leftStr)){
			tv_left.setText(leftStr);
			vRoot.findViewById(R.id.rl_left).setVisibility(View.VISIBLE);
		}else{
			vRoot.findViewById(R.id.rl_left).setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(rightStr)){
			tv_right.setText(rightStr);
			vRoot.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		}else{
			vRoot.findViewById(R.id.rl_right).setVisibility(View.GONE);
		}
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		dialog.setContentView(vRoot);
		// Without a callback the whole footer is hidden, whatever labels were given.
		if (buttonClick == null) {
			hideFootView();
		}
	}

	public void setCancelable(boolean b) {
		if (dialog != null) {
			dialog.setCancelable(b);
		}
	}

	public void setCanceledOnTouchOutside(boolean b) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(b);
		}
	}

	public void hideFootView() {
		vRoot.findViewById(R.id.ll_foot_view).setVisibility(View.GONE);
	}

	public void show() {
		if (dialog == null)
			initDialog();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			//"重新"
			if (buttonClick != null) {
				buttonClick.onLeftClick();
			}
			dialog.dismiss();
			break;
		case R.id.tv_right:
			//"试听"
			if (buttonClick != null) {
				buttonClick.onRightClick();
			}
			dialog.dismiss();
			break;
		}
	}

	public static DubAlertDialog getDubAlertDialog(Context context,
			String content,onButtonClick buttonClick) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_dub_alert_textview, null);
		DubAlertDialog mAlertDialog = new DubAlertDialog(context,
				"重新", "试听",buttonClick);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText(content);
		// The layout's default content is cleared and replaced by the text view.
		mAlertDialog.ll_content_view.removeAllViews();
		mAlertDialog.ll_content_view.addView(v);
		return mAlertDialog;
	}

	/**
	 * 判断dialog是否显示
	 */
	public boolean isShowing() {
		// Reports false when no dialog exists.
		return dialog == null ? false : dialog.isShowing();
	}
	
	/**
	 * 关闭dialog
	 */
	public void dismiss() {
		// The dialog exists here because both constructors create it.
		dialog.dismiss();
	}
	
	public interface onButtonClick {
		public void onLeftClick();
		
		public void onRightClick();
	}
}
