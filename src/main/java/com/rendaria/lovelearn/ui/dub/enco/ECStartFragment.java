/*
 * Full-screen translucent dialog that offers two ways into a dialog: everyone's dubbing or one's
 * own. The dialog id and article name travel in the fragment arguments. When the view is built it
 * requests the dialog's details and keeps only the explain text. Both buttons pass that text on,
 * so a tap before the request succeeds passes null.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.HomePart;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.OperationResponseHandler;

@SuppressLint("InflateParams")
public class ECStartFragment extends DialogFragment implements View.OnClickListener {

	private String dialogId;
	private String articleName;
	private String explain;

	/**
	 * The values are stored in the argument Bundle so onCreate can read them back even when the
	 * fragment is recreated.
	 */
	public static ECStartFragment newInstance(String dialogId, String articleName) {
		ECStartFragment f = new ECStartFragment();
		f.setStyle( DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		Bundle args = new Bundle();
		args.putString("dialogId", dialogId);
		args.putString("articleName", articleName);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the fragment is created without newInstance there are no arguments, and dialogId and
		// articleName stay null.
		if (getArguments() != null) {
			dialogId = getArguments().getString("dialogId");
			articleName = getArguments().getString("articleName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ec_start, null);
		view.findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView(view, inflater);
		return view;
	}

	private void initView(View view, LayoutInflater inflater) {
		// The action bar gets a fully transparent background so the translucent theme shows
		// through.
		view.findViewById(R.id.base_action_bar_root).setBackgroundColor(Color.parseColor("#00000000"));
		view.findViewById(R.id.iv_everybody_talking).setOnClickListener(this);
		view.findViewById(R.id.iv_myself_talking).setOnClickListener(this);
		AppContext.getInstance().DialogGet(dialogId, new OperationResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				// The whole response is parsed into a HomePart, but only explain is kept for the
				// two buttons.
				HomePart hp = JSON.parseObject(result, HomePart.class);
				explain = hp.explain;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			dismiss();
			break;

		case R.id.iv_everybody_talking:
			// explain may still be null here when the request has not finished or has failed.
			UIHelper.showEveryDubActivity(getActivity(), dialogId, articleName, explain);
			break;

		case R.id.iv_myself_talking:
			UIHelper.showMineEC(getActivity(), dialogId, articleName, explain);
			break;
		}
	}

}
