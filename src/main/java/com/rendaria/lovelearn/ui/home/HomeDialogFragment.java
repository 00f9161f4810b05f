/*
 * Shows a translucent, title-less dialog in one of two modes picked by the factory used. Mode 0
 * shows a hint with an image above it; mode 1 shows a bean count and the current user's rmb value.
 * Each factory stores the mode and its values in the arguments bundle, and onCreate reads them
 * back before onCreateView inflates the layout and fills it through initView. Both the confirm
 * text and the close icon notify the optional OnHomeDialogListener and then dismiss the dialog.
 */
package com.rendaria.lovelearn.ui.home;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;

public class HomeDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private String hint;
	private int imgTopRes;
	private String beanNum;
	/**
	 * Optional callback; when it is null a click still dismisses the dialog, it only skips the
	 * notification.
	 */
	OnHomeDialogListener mListener;

	public static HomeDialogFragment newInstance(int imgTopRes, String hint) {
		HomeDialogFragment dialog = new HomeDialogFragment();
		dialog.setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Translucent_NoTitleBar);

		Bundle bundle = new Bundle();
		bundle.putInt("imgTopRes", imgTopRes);
		bundle.putString("hint", hint);
		bundle.putInt("type", 0);
		dialog.setArguments(bundle);
		// type is also kept in the bundle so it survives recreation; onCreate restores it from
		// there and uses it to choose which keys to read.
		dialog.type = 0;
		return dialog;
	}

	/**
	 * Mode flag: 0 means hint with image, any other value means bean mode.
	 */
	private int type = 0;

	public static HomeDialogFragment newInstance(String beanNum) {
		HomeDialogFragment dialog = new HomeDialogFragment();
		dialog.setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Translucent_NoTitleBar);
		Bundle bundle = new Bundle();
		bundle.putString("beanNum", beanNum);
		bundle.putInt("type", 1);
		dialog.setArguments(bundle);
		dialog.type = 1;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Falls back to the current field value when the key is absent, so a fragment created
			// without a factory stays in mode 0.
			type = bundle.getInt("type", type);
			if (type == 0) {
				imgTopRes = bundle.getInt("imgTopRes");
				hint = bundle.getString("hint");
			} else {
				beanNum = bundle.getString("beanNum");
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes from the XML are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_maindialog, null);
		initView(view);
		return view;
	}

	private TextView tv_hint;
	private TextView tv_bean;
	private TextView tv_userinfo;

	private void initView(View view) {
		tv_hint = (TextView) view.findViewById(R.id.tv_hint);
		tv_bean = (TextView) view.findViewById(R.id.tv_bean);
		tv_userinfo = (TextView) view.findViewById(R.id.tv_userinfo);
		view.findViewById(R.id.iv_close).setOnClickListener(this);
		view.findViewById(R.id.tv_confirm).setOnClickListener(this);
		// Bean-only views start hidden and only mode 1 shows them again, so mode 0 shows just the
		// hint.
		tv_bean.setVisibility(View.GONE);
		tv_userinfo.setVisibility(View.GONE);
		if (type == 0) {
			// Sets imgTopRes as the top compound drawable; the 0 passed for the other three sides
			// means no drawable there.
			tv_hint.setCompoundDrawablesWithIntrinsicBounds(0, imgTopRes, 0, 0);
			tv_hint.setText(hint);
		} else {
			tv_bean.setVisibility(View.VISIBLE);
			tv_userinfo.setVisibility(View.VISIBLE);
			tv_bean.setText(beanNum);
			// The hint and info lines are built by inserting beanNum and the current user's rmb
			// field into fixed format strings.
			tv_hint.setText(String.format("成功免换%s个学习豆！", beanNum));
			tv_userinfo.setText(String.format("您目前一共有：%s个学习豆哦",
					AppContext.getInstance().getUser_2().rmb));
		}

	}

	public void setOnHomeDialogListener(OnHomeDialogListener mListener) {
		this.mListener = mListener;
	}

	public interface OnHomeDialogListener {
		void onConfirm();

		void onClose();
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view id do nothing.
		switch (v.getId()) {
		case R.id.tv_confirm:
			if (mListener != null)
				mListener.onConfirm();
			dismiss();
			break;
		case R.id.iv_close:
			if (mListener != null)
				mListener.onClose();
			dismiss();
			break;
		}
	}
}
