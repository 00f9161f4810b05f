/*
 * Builds a dialog showing one result text and a tip view that acts as the confirm control, sized
 * to 85% of the screen width. builder must be called first, since it creates the dialog and the
 * views that setCancelable, setPositiveButton and show use; each of these returns this, so calls
 * chain.
 */
package com.rendaria.lovelearn.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

public class CommonDialog {
	private Context context;
	private Display display;

	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView tv_result, tv_tip;

	public CommonDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public CommonDialog builder(String select, int type) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_common, null);

		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		tv_result = (TextView) view.findViewById(R.id.tv_result);
		// An empty select keeps the layout's own text.
		if (!TextUtils.isEmpty(select)) {
			tv_result.setText(select);
		}
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		// Type 0 puts the result text in the selected state; any other type clears it.
		if (type == 0) {
			tv_result.setSelected(true);
		} else {
			tv_result.setSelected(false);
		}

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// On a display 1080 pixels wide the panel is 918 pixels wide.
		lLayout_bg
				.setLayoutParams(new FrameLayout.LayoutParams(
						(int) (display.getWidth() * 0.85),
						FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CommonDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public CommonDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		
		tv_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dialog is dismissed.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void setLayout() {
	}

	public void show() {
		setLayout();
		dialog.show();
	}
}
