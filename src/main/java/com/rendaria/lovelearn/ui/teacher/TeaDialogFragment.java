/*
 * Shows one teacher in a translucent dialog and, on confirm, asks the server to add that teacher
 * for the user. newInstance puts the teacher into the arguments bundle, which onCreate reads back,
 * and keeps the listener only in a field. The confirm label reads add or replace depending on
 * whether the current user already has a tgid, but the click always calls UserTeacherAdd. On
 * success it posts RefreshTea, notifies the listener when present and dismisses.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.MineTeacher;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.bean.LLUser;

public class TeaDialogFragment extends DialogFragment implements View.OnClickListener, LoveLearnSyncImg {

	private MineTeacher mTeacher;
	private LLUser mUser;

	private ImageView item_icon;

	private TextView item_name;
	private TextView item_info;
	private TextView item_level;
	private TextView tv_confirm;
	
	private OnTeaListener mListener;

	public static TeaDialogFragment newInstance(MineTeacher mTeacher, OnTeaListener mListener) {
		TeaDialogFragment f = new TeaDialogFragment();
		f.mListener = mListener;
		// Full-screen translucent theme with no title bar, set before the dialog is created.
		f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		Bundle args = new Bundle();
		args.putSerializable("mTeacher", mTeacher);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads mTeacher without a check, so the fragment must be created through
		// newInstance for the argument to be present.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTeacher = (MineTeacher) bundle.getSerializable("mTeacher");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_tea, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);

		item_name = (TextView) view.findViewById(R.id.item_name);
		item_icon = (ImageView) view.findViewById(R.id.item_icon);
		item_info = (TextView) view.findViewById(R.id.item_info);
		item_level = (TextView) view.findViewById(R.id.item_level);

		imageLoader.displayImage(mTeacher.picture, item_icon, itemOptions);
		item_name.setText(mTeacher.name);
		item_info.setText(mTeacher.unit_name);
		item_level.setText(String.format("普通教师  英语教学%s年", mTeacher.t_age));
		
		mUser = AppContext.getInstance().getUser_2();
		// A missing user or an empty tgid picks the add label, and any other tgid picks the
		// replace label. Only the text changes; the confirm action stays the same.
		if (mUser == null || TextUtils.isEmpty(mUser.tgid)) {
			tv_confirm.setText("确认添加"); // 添加老师
		} else {
			tv_confirm.setText("确认替换"); // 替换老师
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			AppContext.getInstance().UserTeacherAdd(mTeacher.gid, new OperationResponseHandler(getActivity(), true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					// mTeacher.gid is read when the reply arrives, and the event carries it on the
					// default EventBus.
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTea, mTeacher.gid));
					// the listener is not restored when the fragment is recreated
					if (mListener != null) {
						mListener.OnAddTeaSucceed();
					}
					TeaDialogFragment.this.dismiss();
				}
			});
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}


}
