/*
 * Translucent dialog that collects a school name and broadcasts it. Send posts the text as a
 * SchoolName AppActionEvent on the default EventBus, so subscribers receive it, then closes;
 * tapping the root layout closes the dialog without sending.
 */
package com.rendaria.lovelearn.ui.login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

//学校名称输入对话框
public class RegisterSchoolDialog extends DialogFragment implements View.OnClickListener {
    private EditText et_school;
    public static RegisterSchoolDialog newInstance() {
        RegisterSchoolDialog homeDialogFragment = new RegisterSchoolDialog();
        // Uses a full-screen translucent theme without a title bar.
        homeDialogFragment.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        return homeDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_register, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        et_school = (EditText) view.findViewById(R.id.et_school);
        view.findViewById(R.id.tv_send).setOnClickListener(this);
        view.findViewById(R.id.ll_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ll_root:
                this.dismiss();
                break;
            case R.id.tv_send:
                // TextUtils.isEmpty only checks for zero length, so a name made only of spaces is
                // still sent.
                if (!TextUtils.isEmpty(et_school.getText().toString())) {
                    EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SchoolName, et_school.getText().toString()));
                    UIHelper.ToastMessage(getActivity(), "发送成功");
                    this.dismiss();
                }else
                    UIHelper.ToastMessage(getActivity(), "请输入您的学校名称！");
                break;
        }
    }
}
