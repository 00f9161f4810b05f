/*
 * Lets the user find a teacher and then shows a TeaDialogFragment for that teacher, passing it the
 * OnTeaListener given at creation. Tapping tv_add_tea looks the teacher up by the phone number
 * typed in et_phone_num. Tapping tv_add_ingtea asks the server through INGTeacher and needs no
 * input. Either successful reply becomes a MineTeacher shown in the dialog as a child fragment,
 * while an empty phone number only shows a toast.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.MineTeacher;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;

/**
 * @ClassName: AddTeacherFragment
 */
public class AddTeacherFragment extends BaseUmengFragment implements LoveLearnSyncImg, View.OnClickListener {
    private OnTeaListener mListener;
    private int type;
    private Button btn_right2;
    private EditText et_phone_num;

    /**
     * Puts type into the arguments bundle, which onCreate reads back. The listener is kept as a
     * field on this instance only and is not stored in the bundle, so only the instance returned
     * here carries it to the dialogs.
     */
    public static AddTeacherFragment newInstance(int type, OnTeaListener mListener) {
        AddTeacherFragment f = new AddTeacherFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        f.setArguments(b);
        f.mListener = mListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 0 when the key is absent; a null bundle also leaves type at 0.
            type = bundle.getInt("type", 0);
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, which is what the InflateParams suppression covers.
        View view = inflater.inflate(R.layout.fragment_mine_teacher2, null);

        ((TextView) view.findViewById(R.id.head_title)).setText("我的老师");
        view.findViewById(R.id.action_bar_back).setVisibility(android.view.View.GONE);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btn_right2 = (Button) view.findViewById(R.id.btn_right2);
        btn_right2.setText("邀请");
        // 8 is View.GONE, so the invite button stays hidden even though its text, icon and click
        // handler are set. If it is shown, a tap opens the teacher search with 0.
        btn_right2.setVisibility(8);
        btn_right2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_tea, 0, 0, 0);
        btn_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showSearchTeacher(getActivity(), 0);

            }
        });

        // Both text views are handled by this fragment's onClick.
        view.findViewById(R.id.tv_add_tea).setOnClickListener(this);
        view.findViewById(R.id.tv_add_ingtea).setOnClickListener(this);
        et_phone_num = (EditText) view.findViewById(R.id.et_phone_num);
    }


    private void onSearchTeacher(String account) {
        AppContext.getInstance().TAccountSel(account, new OperationResponseHandler(getActivity(), true) {
            @Override
            public void onSuccess(int code, String result) throws Exception {
                MineTeacher mTeacher = JSON.parseObject(result, MineTeacher.class);
                // The server's picture is a relative path, so turl is put in front to make a full
                // image address.
                mTeacher.picture = AppContext.getInstance().getBaseURLs().turl + mTeacher.picture;
                // Passing mListener on lets the dialog report success back to whoever created this
                // fragment.
                TeaDialogFragment f = TeaDialogFragment.newInstance(mTeacher, mListener);
                f.show(getChildFragmentManager(), "TeaDialogFragment");
            }
        });
    }

    private void INGTeacher() {
        AppContext.getInstance().INGTeacher(new OperationResponseHandler(getActivity(), true) {
            @Override
            public void onSuccess(int code, String result) throws Exception {
                // Unlike the search path, the raw result string goes to the MineTeacher
                // constructor instead of being parsed as JSON, and no turl prefix is added.
                TeaDialogFragment f = TeaDialogFragment.newInstance(new MineTeacher(result), mListener);
                f.show(getChildFragmentManager(), "TeaDialogFragment");
            }
        });
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                getActivity().finish();
                break;
            case R.id.tv_add_tea:
                String phoneNum = et_phone_num.getText().toString();
                // TextUtils.isEmpty treats null and "" alike, so input made only of spaces is not
                // empty and is still sent to the server.
                if (!TextUtils.isEmpty(phoneNum)) {
                    onSearchTeacher(phoneNum);
                } else {
                    Toast.makeText(getActivity(), "请输入老师手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_add_ingtea:
                INGTeacher();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPagename() {
        return "AddTeacherFragment";
    }


}
