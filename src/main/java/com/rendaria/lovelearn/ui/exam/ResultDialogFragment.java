/*
 * Shows a full-screen translucent dialog that tells the user whether their answer was right
 * ("回答正确") or wrong ("回答错误"). The outcome, a display mode and the exam are passed through the
 * fragment arguments. The listener is passed on the instance itself. With showType 0 the dialog
 * cannot be cancelled and shows a next button. Any other showType hides the next button and the
 * footer, and any touch on the root closes it. Both buttons notify the listener, if one is set,
 * and then dismiss.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;

@SuppressLint("InflateParams")
public class ResultDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * 0 selects the non-cancellable mode with a next button. Every other value selects the
	 * touch-to-close mode.
	 */
	private int showType = 0;
	
	private boolean result;
	
	private UnitExam mExam;
	
	public View rl_foot;
	public TextView tv_result, tv_tip;
	
	private OnResultDialogListener mListener;
	
	public static ResultDialogFragment newInstance(int showType, boolean result, UnitExam mExam, OnResultDialogListener mListener)
	{
		ResultDialogFragment f=new ResultDialogFragment();
		// Theme_Translucent_NoTitleBar lets the screen behind show through and removes the title
		// bar.
		f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

		Bundle b=new Bundle();
		b.putBoolean("result", result);
		b.putInt("showType", showType);
		b.putSerializable("mExam",mExam);
		// The listener is stored on the instance rather than in the Bundle. A fragment rebuilt
		// from its arguments therefore has no listener, and the null checks in onClick then make
		// the buttons only dismiss.
		f.mListener = mListener;
		f.setArguments(b);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle=getArguments();
		if(bundle != null){
			showType = bundle.getInt("showType");
			result = bundle.getBoolean("result");
			mExam =(UnitExam)bundle.getSerializable("mExam");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_result, null);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		rl_foot = view.findViewById(R.id.rl_foot);
		tv_result = (TextView)view.findViewById(R.id.tv_result);
		tv_tip = (TextView)view.findViewById(R.id.tv_tip);
		
		view.findViewById(R.id.tv_look_result).setOnClickListener(this);
		view.findViewById(R.id.tv_next).setOnClickListener(this);
		
		// The selected state follows the outcome, so the layout can style correct and wrong
		// results differently.
		tv_result.setSelected(result);
		tv_result.setSelected(result);
		
		if(result){
			tv_result.setText("回答正确");
		}else{
			tv_result.setText("回答错误");
		}
		
		if(showType == 0){
			view.findViewById(R.id.tv_next).setVisibility(View.VISIBLE);
			// The user must choose next or view result, because back and outside touches will not
			// close the dialog.
			setCancelable(false);
		}else{
			view.findViewById(R.id.ll_root).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					// Returning false leaves the touch unconsumed, while the dialog is already
					// closing on its first event.
					return false;
				}
			});
			view.findViewById(R.id.tv_next).setVisibility(View.GONE);
			rl_foot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_next:
				if (mListener != null) {
					// The callback runs before dismiss, so the listener acts while the dialog is
					// still attached.
					mListener.OnNext();
				}
				dismiss();
				break;
			case R.id.tv_look_result:
				if (mListener != null) {
					mListener.OnShowResult();
				}
				dismiss();
				break;
			default:
				break;
		}
	}
	
	public interface OnResultDialogListener{
		public void OnNext();
		public void OnShowResult();
	}
}
