/*
 * Shows the logged-in user's bound teacher and the teacher's messages. When the view is created,
 * and again after a LoginActionEvent or a RefreshTea event, initTeaData loads the teacher for a
 * tgid through TGidSel and fills the header views. It then requests the UnitChat messages into
 * mDataList, which ComAdapter shares and redraws. Tapping a message posts a SelectTeaMsg event
 * carrying it and closes the screen, and the rebind button opens the add-teacher screen. The
 * fragment stays registered on the default EventBus from onCreate until onDestroy.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvetor.plugin.ui.horizontalpager.AutoPagerAdapter;
import com.ixvetor.plugin.ui.horizontalpager.BannerInfo;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.LLBannerInfo;
import com.rendaria.lovelearn.bean.MineTeacher;
import com.rendaria.lovelearn.bean.TeacherMsg;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseUmengFragment;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.LoginActionEvent;
import net.ixvetor.app.common.BaseStringUtils;

/**
 * @ClassName: MineTeacherFragment
 */
public class MineTeacherFragment extends BaseUmengFragment implements LoveLearnSyncImg, View.OnClickListener {
    private ImageView item_icon;
    private TextView item_name;
    private TextView item_info;
    private TextView item_level;
    private TextView tv_update_tea;
    private ListView base_list;
    private BaseAdapter mInfofAdapter;

    /**
     * The same list object the adapter reads; it is cleared and refilled in place and never
     * replaced.
     */
    private List<TeacherMsg> mDataList = new ArrayList<>();
    /**
     * Null until the first TGidSel reply arrives; the adapter reads its name.
     */
    private MineTeacher mTeacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the event methods receiving even
        // while the view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_teacher, null);
        ((TextView) view.findViewById(R.id.head_title)).setText("我的老师");
        view.findViewById(R.id.action_bar_back).setOnClickListener(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        item_name = (TextView) view.findViewById(R.id.item_name);
        item_icon = (ImageView) view.findViewById(R.id.item_icon);
        item_info = (TextView) view.findViewById(R.id.item_info);
        item_level = (TextView) view.findViewById(R.id.item_level);
        tv_update_tea = (TextView) view.findViewById(R.id.tv_update_tea);
        // Stays hidden until a loaded teacher has type 2.
        tv_update_tea.setVisibility(View.GONE);
        tv_update_tea.setOnClickListener(this);

        // listview
        base_list = (ListView) view.findViewById(R.id.base_list);
        mInfofAdapter = new ComAdapter(getActivity());
        base_list.setAdapter(mInfofAdapter);

        // Without a user nothing loads until a LoginActionEvent arrives.
        LLUser mUser = AppContext.getInstance().getUser_2();
        if (mUser != null) {
            initTeaData(mUser.tgid);
        }
    }

    private void initTeaData(String tgid) {
        // 获取教分组老师信息
        if (!TextUtils.isEmpty(tgid)) {
            // A null or empty tgid skips both requests, leaving whatever was shown before.
            AppContext.getInstance().TGidSel(tgid, new OperationResponseHandler(getActivity(), true) {
                @Override
                public void onSuccess(int code, String result) throws Exception {
                    // 老师信息
                    mTeacher = JSON.parseObject(result, MineTeacher.class);
                    // turl is put in front so imageLoader gets a full picture address instead of a
                    // relative path.
                    mTeacher.picture = AppContext.getInstance().getBaseURLs().turl + mTeacher.picture;
                    imageLoader.displayImage(mTeacher.picture, item_icon, itemOptions);
                    item_name.setText(mTeacher.name);
                    item_info.setText(mTeacher.unit_name);
                    // Example: a t_age of 5 gives "普通教师  英语教学5年".
                    item_level.setText(String.format("普通教师  英语教学%s年", mTeacher.t_age));
                    if (mTeacher.type == 2) {
                        tv_update_tea.setVisibility(View.VISIBLE);
                    } else {
                        tv_update_tea.setVisibility(View.GONE);
                    }
                    //根据老师信息获取老师留言给家长的信息
                    AppContext.getInstance().UnitChat(new OperationResponseHandler(getActivity(), false) {
                        @Override
                        public void onSuccess(int code, String result) throws Exception {
                            // Clearing first replaces the old messages, so each refresh does not
                            // append duplicates.
                            mDataList.clear();
                            mDataList.addAll(JSON.parseArray(result, TeacherMsg.class));
                            mInfofAdapter.notifyDataSetChanged();
                        }
                    });

                }

            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                getActivity().finish();
                break;
            case R.id.ll_userinfo:
                UIHelper.showMine(getActivity());
                break;
            case R.id.tv_update_tea:
                // 换绑老师
                UIHelper.showAddTeacher(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread; after a login the teacher is reloaded for the current user's
     * tgid.
     */
    public void onEventMainThread(LoginActionEvent item) {
        LLUser mUser = AppContext.getInstance().getUser_2();
        if (mUser != null) {
            initTeaData(mUser.tgid);
        }
    }

    public void onEventMainThread(AppActionEvent e) {
        switch (e.eventType) {
            case RefreshTea:
                // The event's obj must be a String tgid; any other type throws ClassCastException
                // here.
                initTeaData((String) e.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public String getPagename() {
        return "MineTeacherFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An inner class so it can read mDataList and mTeacher; the list passed to CBaseAdapter is the
     * one it reads as listItems.
     */
    class ComAdapter extends CBaseAdapter<TeacherMsg> implements LoveLearnSyncImg {

        public ComAdapter(Activity activiy) {
            super(activiy, mDataList);
        }

        private class ViewHolder {
            public TextView tv_name;
            public TextView tv_tit;
            public TextView tv_content;
            public TextView tv_time;
            public TextView tv_msg_count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once, and its views are cached in a ViewHolder tag so recycled
            // rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listitem_tea_msg, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_tit = (TextView) convertView.findViewById(R.id.tv_tit);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final TeacherMsg e = listItems.get(position);
            viewHolder.tv_name.setText(e.name);
            viewHolder.tv_tit.setText(e.title);
            viewHolder.tv_time.setText(BaseStringUtils.getHH_mm(e.addtime));
            // The content line needs the teacher's name, so it is written only once mTeacher is
            // loaded.
            if (mTeacher != null) {
                viewHolder.tv_content.setText(String.format("%s老师对%s的学习内容进行了辅助", mTeacher.name, e.name));

            }
            // A new listener is made on every bind so that it captures this row's message e.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen message is sent out as a SelectTeaMsg event before the host
                    // activity closes.
                    EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SelectTeaMsg, e));
                    getActivity().finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Fills a banner page from an LLBannerInfo's drawable resource, stretched with FIT_XY; any
     * other BannerInfo type throws ClassCastException at the cast.
     */
    class BannerAutoPagerAdapter extends AutoPagerAdapter {

        public BannerAutoPagerAdapter(Context context) {
            super(context);
        }

        @Override
        public void getView(ImageView target, BannerInfo bannerInfo) {
            LLBannerInfo info = (LLBannerInfo) bannerInfo;
            target.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                // An OutOfMemoryError while decoding is swallowed, leaving the ImageView without
                // that image.
                target.setImageResource(info.resId);
            } catch (OutOfMemoryError e) {
            }
        }
    }
}
