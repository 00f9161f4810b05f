/*
 * Builds a centered dialog where the user types a class code. The constructor keeps the context
 * and default display. builder() inflates the layout, wires the skip link to dismiss, creates the
 * Dialog and sizes it. That means builder() must run before setCancelable, setPositiveButton, show
 * or GetClassCode, because they use the views and dialog it creates. show() fills in a plain
 * dismiss action on the sure button when no positive handler was given.
 */
package com.rendaria.lovelearn.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.LOG;

public class JoinTeaDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView btn_pos;
	private EditText edit_code;
	private TextView txt_pass;
	private Display display;
	private boolean showPosBtn = false, showNegBtn = false;

	public JoinTeaDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Returns this, so calls chain as new
	 * JoinTeaDialog(ctx).builder().setPositiveButton(...).show().
	 */
	public JoinTeaDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_jointea, null);
		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		btn_pos = (TextView) view.findViewById(R.id.txt_sure);
		txt_pass = (TextView) view.findViewById(R.id.txt_pass);
		// 跳过
		txt_pass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		edit_code = (EditText) view.findViewById(R.id.edit_code);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// The content view is set first, then the background is forced to 85% of the display
		// width: a 1080 px wide display gives 918 px.
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * Reads the text currently in the code box, which can be empty if the user typed nothing.
	 */
	public String GetClassCode() {
		return edit_code.getText().toString();
	}

	public JoinTeaDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public JoinTeaDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		// The caller's listener runs before the empty check, so it fires even when no code was
		// entered. In that case the dialog stays open and a toast asks for the code; otherwise it
		// dismisses.
		showPosBtn = true;
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				String code = edit_code.getText().toString();
				if (TextUtils.isEmpty(code)) {
					LOG.toast_S(context, "请输入班级码");
					return;
				} else {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	private void setLayout() {
		// When setPositiveButton was never called, the sure button only closes the dialog.
		if (!showPosBtn && !showNegBtn) {
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	public void show() {
		setLayout();
		dialog.show();
	}
}
