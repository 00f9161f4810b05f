/*
 * Dialog built entirely in its constructor from one layout: it fills in the texts and wires both
 * buttons to a listener that may be null. The cancel button is kept in a field so that
 * hideCancelButton can still reach it after construction.
 */
package net.ixvetor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

/**
 * A question with a confirm and a cancel button; either button closes the dialog and then
 * tells the listener.
 */
public class SimpleAlertDialog extends Dialog {

	public interface onButtonClick {
		void onPosBtnClick();

		void onNegBtnClick();
	}

	private final Button mCancelBtn;

	public SimpleAlertDialog(Context context, final onButtonClick listener, String content, String confirmText,
			String cancelText) {
		super(context);
		// Must come before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_dialog_simple_alert);
		((TextView) findViewById(R.id.base_dialog_content)).setText(content);
		Button okBtn = (Button) findViewById(R.id.base_dialog_ok);
		mCancelBtn = (Button) findViewById(R.id.base_dialog_cancel);
		okBtn.setText(confirmText);
		mCancelBtn.setText(cancelText);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is already closing when the listener runs; with a
				// null listener the button only closes it.
				dismiss();
				if (listener != null) {
					listener.onPosBtnClick();
				}
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onNegBtnClick();
				}
			}
		});
	}

	/**
	 * Leaves only the confirm button.
	 */
	public void hideCancelButton() {
		mCancelBtn.setVisibility(View.GONE);
	}
}
