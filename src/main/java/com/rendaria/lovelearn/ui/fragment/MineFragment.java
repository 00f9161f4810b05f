/*
 * Shows the signed-in user's profile header and sends taps on the menu rows to other screens.
 * setUserView fills the header from the user cached in AppContext. It runs when the view is built
 * and again whenever a login event or a RefreshMineView event arrives over EventBus. onResume and
 * onHiddenChanged fetch the user again from the server, store the reply back into AppContext and
 * then repaint the same fields. The EventBus registration made in onCreate is removed in
 * onDestroy, and most menu rows open the login screen when no user is cached.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.GradeInfo;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.ui.pay.RechargeFragment;
import com.rendaria.lovelearn.ui.teacher.TeaTaskActivity;
import com.rendaria.lovelearn.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;

@SuppressLint("InflateParams")
public class MineFragment extends BaseUmengFragment implements LoveLearnSyncImg
        ,View.OnClickListener{

    /**
     * iv_avator holds the user's own picture and image_head the teacher's head picture; both get
     * setRectAdius(100) when the view is built.
     */
    private RoundImageView iv_avator,image_head;
    private TextView tv_grade, tv_nickname, tv_mine_bean, btn_login,txt_teacher;
    private TextView tv_sign;
    private ImageView iv_right2, image_sex;
    private View root_mine_header,ll_mine_recharge;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here keeps this fragment on the bus for its whole life, so the
        // onEventMainThread handlers below get events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to its root; the InflateParams warning is suppressed for this.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initFreamView(view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initFreamView(View view) {
        // A colour whose alpha byte is 00 makes the shared action bar fully transparent, so the
        // header background drawn below shows through; the back arrow and divider are hidden.
        view.findViewById(R.id.base_action_bar_root).setBackgroundColor(Color.parseColor("#00000000"));
        view.findViewById(R.id.action_bar_back).setVisibility(View.GONE);
        view.findViewById(R.id.view_line).setVisibility(View.GONE);
        iv_right2 = (ImageView) view.findViewById(R.id.iv_right2);
        image_sex = (ImageView) view.findViewById(R.id.image_sex);
        // The right-hand action bar icon acts as the edit button here and is handled in onClick
        // together with the login button and the header.
        iv_right2.setVisibility(View.VISIBLE);
        iv_right2.setImageResource(R.drawable.icon_my_compile);

        iv_right2.setOnClickListener(this);

        root_mine_header = view.findViewById(R.id.root_mine_header);
        ViewGroup.LayoutParams para;
        para = root_mine_header.getLayoutParams();
        // The header is one third of the screen height, for example 1920 / 3 = 640 px; the change
        // is made in place on the params object the view already holds, so no setLayoutParams call
        // follows.
        para.height = AppContext.getInstance().getScreenHeight() / 3;
        iv_avator = (RoundImageView) view.findViewById(R.id.iv_avator);
        iv_avator.setRectAdius(100);

        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_mine_bean = (TextView) view.findViewById(R.id.tv_mine_bean);
        btn_login = (TextView) view.findViewById(R.id.btn_login);
        tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        ll_mine_recharge = view.findViewById(R.id.ll_mine_recharge);
        // A tap on the header, on the login button or on the edit icon all take the same onClick
        // branch.
        root_mine_header.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        // 我的听读 和 学词
        view.findViewById(R.id.ll_mine_dubbing).setOnClickListener(this);
        // Both the row and its text label get the listener, and onClick treats the two ids alike,
        // so tapping either one opens the same screen.
        view.findViewById(R.id.ll_mine_word).setOnClickListener(this);
        view.findViewById(R.id.tv_dubbing).setOnClickListener(this);
        view.findViewById(R.id.tv_word).setOnClickListener(this);

        // 我的收藏
        view.findViewById(R.id.tv_collect).setOnClickListener(this);
        // 意见反馈
        view.findViewById(R.id.ll_mine_feeback).setOnClickListener(this);

        // 订单中心
        view.findViewById(R.id.ll_mine_order).setOnClickListener(this);

        // 分享应用
        view.findViewById(R.id.ll_mine_share).setOnClickListener(this);
        // 应用评价
        view.findViewById(R.id.ll_app_evaluate).setOnClickListener(this);
        // 消息
        view.findViewById(R.id.ll_mine_msg).setOnClickListener(this);
        // 设置
        view.findViewById(R.id.ll_mine_setting).setOnClickListener(this);
        //充值
        ll_mine_recharge.setOnClickListener(this);
        image_head = (RoundImageView) view.findViewById(R.id.image_head);
        image_head.setRectAdius(100);
        txt_teacher = (TextView) view.findViewById(R.id.txt_teacher);


        // The logged-out branch of setUserView sets this same background again.
        root_mine_header.setBackgroundResource(R.drawable.bg_my_01);
        setUserView();
    }

    /**
     * First hides grade, login button, nickname and balance, then shows the views that fit the
     * current state: profile fields when a user is cached, the login button and default images
     * when none is.
     */
    private void setUserView() {
        tv_grade.setVisibility(View.GONE);
        btn_login.setVisibility(View.GONE);
        tv_nickname.setVisibility(View.GONE);
        tv_mine_bean.setVisibility(View.GONE);
        LLUser mLLUser = AppContext.getInstance().getUser_2();
        if (mLLUser != null) {
            tv_nickname.setVisibility(View.VISIBLE);
            tv_mine_bean.setVisibility(View.VISIBLE);
            ll_mine_recharge.setVisibility(View.VISIBLE);
            tv_sign.setText(""+mLLUser.signature);
            tv_nickname.setText(mLLUser.nickname);
            tv_mine_bean.setText(mLLUser.rmb);
            // The sex code picks the icon: "1" shows icon_my_man, "2" shows icon_my_women, and any
            // other value hides the icon.
            if (mLLUser.sex.equals("1")){
                image_sex.setVisibility(View.VISIBLE);
                image_sex.setImageResource(R.drawable.icon_my_man);
            }else if (mLLUser.sex.equals("2")){
                image_sex.setVisibility(View.VISIBLE);
                image_sex.setImageResource(R.drawable.icon_my_women);
            }else {
                image_sex.setVisibility(View.GONE);
            }

            // The load runs asynchronously, and the listener's onLoadingComplete does nothing, so
            // the avatar simply appears once loaded.
            imageLoader.displayImage(mLLUser.picture, iv_avator, avatorOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });
            // The teacher name is written only when it is non-empty, so an empty value leaves the
            // earlier text in place.
            if (!TextUtils.isEmpty(mLLUser.teacher)){
                txt_teacher.setText(""+mLLUser.teacher);
            }
            if (!TextUtils.isEmpty(mLLUser.teacherhead)){
                // The teacher head is loaded through the ImageLoader singleton with its default
                // options, unlike the avatar, which uses avatorOptions.
                ImageLoader.getInstance().displayImage(mLLUser.teacherhead,image_head);
            }

            // 获取年级列表
            getGradelist();
        } else {
            // Logged out: clears the signature and teacher name, puts default images in both round
            // views and shows the login button.
            image_sex.setVisibility(View.GONE);
            tv_sign.setText("");// 未登录页面个性签名、年级不显示
            root_mine_header.setBackgroundResource(R.drawable.bg_my_01);
            iv_avator.setImageResource(R.drawable.ic_default_avatar);
            btn_login.setVisibility(View.VISIBLE);
            image_head.setImageResource(R.drawable.ic_default_avatar);
            txt_teacher.setText("");

        }
    }

    /**
     * Each time the fragment resumes with a cached user, the user is fetched from the server so
     * edits made on other screens show up; with no user, only the teacher views are reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        LLUser mLLUser = AppContext.getInstance().getUser_2();
        if (mLLUser != null){
            AppContext.getInstance().UserGet(new OperationResponseHandler(getActivity(), false,false) {

                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(int code, String result) throws Exception {
                    // The reply must be stored before getUser_2 is called again, or the repaint
                    // below would show the old cached user.
                    AppContext.getInstance().setUser(result);

                    LLUser  mLLUser = AppContext.getInstance().getUser_2();


                    // Repaints the same fields as the logged-in branch of setUserView, but leaves
                    // view visibility and the grade list alone.
                    tv_nickname.setText(mLLUser.nickname);
                    tv_mine_bean.setText(mLLUser.rmb);
                    tv_sign.setText(""+mLLUser.signature);

                    if (mLLUser.sex.equals("1")){
                        image_sex.setVisibility(View.VISIBLE);
                        image_sex.setImageResource(R.drawable.icon_my_man);
                    }else if (mLLUser.sex.equals("2")){
                        image_sex.setVisibility(View.VISIBLE);
                        image_sex.setImageResource(R.drawable.icon_my_women);
                    }else {
                        image_sex.setVisibility(View.GONE);
                    }

                    imageLoader.displayImage(mLLUser.picture, iv_avator, avatorOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
                    if (!TextUtils.isEmpty(mLLUser.teacher)){
                        txt_teacher.setText(""+mLLUser.teacher);
                    }

                    LOG.v("mLLUser.teacherhead = "+mLLUser.teacherhead);
                    if (!TextUtils.isEmpty(mLLUser.teacherhead)){
                        imageLoader.displayImage(mLLUser.teacherhead,image_head);
                    }
                }

            });
        }else {
            image_head.setImageResource(R.drawable.ic_default_avatar);
            txt_teacher.setText("");
        }

    }

    /**
     * Hiding and showing a fragment through a transaction does not call onResume, so the same
     * refresh as in onResume runs here, but only when the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            LLUser mLLUser = AppContext.getInstance().getUser_2();
            if (mLLUser != null){
                AppContext.getInstance().UserGet(new OperationResponseHandler(getActivity(), false,false) {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(int code, String result) throws Exception {
                        AppContext.getInstance().setUser(result);

                        LLUser  mLLUser = AppContext.getInstance().getUser_2();

                        tv_nickname.setText(mLLUser.nickname);
                        tv_mine_bean.setText(mLLUser.rmb);
                        tv_sign.setText(""+mLLUser.signature);

                        if (mLLUser.sex.equals("1")){
                            image_sex.setVisibility(View.VISIBLE);
                            image_sex.setImageResource(R.drawable.icon_my_man);
                        }else if (mLLUser.sex.equals("2")){
                            image_sex.setVisibility(View.VISIBLE);
                            image_sex.setImageResource(R.drawable.icon_my_women);
                        }else {
                            image_sex.setVisibility(View.GONE);
                        }

                        imageLoader.displayImage(mLLUser.picture, iv_avator, avatorOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
                        if (!TextUtils.isEmpty(mLLUser.teacher)){
                            txt_teacher.setText(""+mLLUser.teacher);
                        }

                        LOG.v("mLLUser.teacherhead = "+mLLUser.teacherhead);
                        if (!TextUtils.isEmpty(mLLUser.teacherhead)){
                            imageLoader.displayImage(mLLUser.teacherhead,image_head);
                        }
                    }

                });
            }else {
                image_head.setImageResource(R.drawable.ic_default_avatar);
                txt_teacher.setText("");
            }

        }
    }

    // 获取年级列表
    private void getGradelist() {
        // mGradeList is a static cache shared through AppContext; only an empty list triggers
        // GradeGet, and later calls reuse what is already there.
        if (AppContext.mGradeList.size() == 0) {
            AppContext.getInstance().GradeGet(
                    new OperationResponseHandler(getActivity(), false) {
                        @Override
                        public void onSuccess(int code, String result)
                                throws Exception {
                            // Clearing first means that if two requests were both started while
                            // the list was empty, the second reply replaces the first instead of
                            // doubling the entries.
                            AppContext.mGradeList.clear();
                            AppContext.mGradeList.addAll(JSON.parseArray(
                                    result, GradeInfo.class));
                            showTvGrade();
                        }
                    });
        } else {
            showTvGrade();
        }
    }

    private void showTvGrade() {
    }

    /**
     * greenrobot EventBus finds this method by its name and calls it on the main thread, so it can
     * touch views directly; any login event repaints the header from the cache.
     */
    public void onEventMainThread(LoginActionEvent item) {
        setUserView();
    }

    /**
     * Of the AppActionEvent types, only RefreshMineView repaints; all other types are ignored.
     */
    public void onEventMainThread(AppActionEvent e) {
        switch (e.eventType) {
            case RefreshMineView:
                setUserView();
                break;
            default:
                break;
        }

    }

    /**
     * The Intent for TeaTaskActivity is built before the switch, but only the dubbing and word
     * branches fill and start it; user is read once here and used for the teacher extras.
     */
    @Override
    public void onClick(View v) {
        LLUser user = AppContext.getInstance().getUser_2();
        Intent i = new Intent();
        i.setClass(getActivity(),TeaTaskActivity.class);
        switch (v.getId()) {
            case R.id.action_bar_back:
                getActivity().finish();
                break;
            case R.id.iv_right2:
            // With a cached user, this opens the user info screen; without one, it opens login for
            // a result.
            case R.id.btn_login:
            case R.id.root_mine_header:
                if (AppContext.getInstance().getUser_2() != null) {
                    UIHelper.showUserInfo(this);
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;
            case R.id.ll_mine_dubbing:
            case R.id.tv_dubbing:
                if (AppContext.getInstance().getUser_2() != null) {
                    if (user != null) {
                        // The dubbing branch sends Index 0 and also UnitDialogGID, while the word
                        // branch sends Index 1 without it; both pass the cached teacher's name and
                        // head.
                        i.putExtra("Index", 0);
                        i.putExtra("UnitGID", "");
                        i.putExtra("UnitDialogGID", "");
                        i.putExtra("IsLearned", false);
                        i.putExtra("TeacherName", user.teacher);
                        i.putExtra("TeacherHead", user.teacherhead);
                        startActivity(i);
                    }
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;

            case R.id.ll_mine_word:
            case R.id.tv_word:
                if (AppContext.getInstance().getUser_2() != null) {
                    if (user != null) {
                        i.putExtra("UnitGID", "");
                        i.putExtra("Index", 1);
                        i.putExtra("IsLearned", false);
                        i.putExtra("TeacherName", user.teacher);
                        i.putExtra("TeacherHead", user.teacherhead);
                        startActivity(i);
                    }
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;

            case R.id.ll_mine_order:// 我的订单
                if (AppContext.getInstance().getUser_2() != null) {
                    UIHelper.showMineOrderActivity(getActivity());
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;
            case R.id.ll_mine_msg:// 消息
                if (AppContext.getInstance().getUser_2() != null) {
                    UIHelper.showMineMessageActivity(getActivity());
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;

            case R.id.ll_mine_recharge:
                if (AppContext.getInstance().getUser_2() != null) {
                    // Recharge opens as a dialog fragment on the activity's support fragment
                    // manager under the tag "RechargeFragment", and only for a signed-in user.
                    RechargeFragment mf = RechargeFragment.newInstance();
                    mf.show(getActivity().getSupportFragmentManager(), "RechargeFragment");
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;
            case R.id.ll_app_evaluate:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without this catch, a device with no app for market links would throw
                // ActivityNotFoundException and crash the screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No app handles market links on this device; the tap does nothing.
                }
                break;
            case R.id.ll_mine_share:
                // Sharing needs no login; it passes the app name and share text from string
                // resources, an empty third argument and a fixed download address.
                UIHelper.showShareSDKImgCallback(getActivity(), getString(R.string.app_name),
                        getString(R.string.share_content), "", "http://download.example/xiazai.html?app=ing");
                break;

            case R.id.ll_mine_feeback:
                if (AppContext.getInstance().getUser_2() != null) {
                    UIHelper.showFeedbackActivity(getActivity());
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;
            case R.id.ll_mine_setting:
                // Settings open for a result whether or not anyone is signed in.
                UIHelper.showSetForResult(this);
                break;
            // The collection entry needs a signed-in user, like orders, messages and feedback.
            case R.id.tv_collect:
                if (AppContext.getInstance().getUser_2() != null) {
                    UIHelper.showMineHistoryActivity(getActivity());
                } else {
                    UIHelper.showLoginForResult(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate, so the bus no longer holds this fragment or
        // calls its handlers.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPagename() {
        return "MineFragment";
    }

}
