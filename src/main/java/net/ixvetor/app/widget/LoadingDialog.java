/*
 * A dialog with no title bar whose window background is made transparent, so only the loading
 * layout's own shapes show; setLoadText changes its text line at any time after construction.
 */
package net.ixvetor.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

/**
 * A small dialog with a spinner and a line of text, shown while work runs.
 */
public class LoadingDialog extends Dialog {

	private final TextView mLoadText;

	public LoadingDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView adds content, or the
		// window refuses the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_dialog_loading);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mLoadText = (TextView) findViewById(R.id.base_load_text);
	}

	public void setLoadText(String text) {
		mLoadText.setText(text);
	}
}
