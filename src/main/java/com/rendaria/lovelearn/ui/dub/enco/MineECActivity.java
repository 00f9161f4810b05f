/*
 * Shows a ranked list of the dub entries posted for one dialog, with a header card for the
 * signed-in user. onCreate reads dialogId, articleName and explain from the Intent and keeps them
 * in fields; the list loader, the header, the click handlers and the adapter all read those
 * fields. Two requests run side by side. DubListAllGet fills the list page by page and sets the
 * user's rank in the header. DubListOneGet fills the header's play count and shows its join
 * button. An UploadDubSuccess event from EventBus runs both requests again, so the rank and counts
 * update after a new upload.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.TeamLevel;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListActivity;
import net.ixvetor.app.bean.LLUser;
import net.ixvetor.app.bean.ResultList;

@SuppressLint("InflateParams")
public class MineECActivity extends BaseListActivity<TeamLevel> implements
        OnClickListener, LoveLearnSyncImg {
    private String dialogId;
    private String articleName;
    private String explain;
    private LLUser mUser;

    private View headView;
    private ImageView iv_user_icon;
    private TextView tv_name;
    private TextView tv_index;
    private TextView tv_join;
    private TextView tv_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_ec);
        // Registration is paired with the unregister in onDestroy, so the activity stops getting
        // events once it is gone.
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.head_title)).setText("自己讲");
        dialogId = getIntent().getStringExtra("dialogId");
        articleName = getIntent().getStringExtra("articleName");
        explain = getIntent().getStringExtra("explain");
        // getHeaderView reads mUser for the avatar and nickname, so mUser must be set before the
        // header is built.
        mUser = AppContext.getInstance().getUser_2();
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_join).setOnClickListener(this);
        initView();
        onRefresh();
        initData();
    }

    /**
     * Loads the user's own entry for this dialog. A non-empty result sets the header's play count,
     * makes tv_play open that entry's details and reveals tv_join. An empty result leaves tv_join
     * invisible and tv_play untouched. tv_play and tv_join are assigned in getHeaderView, so the
     * header must exist before this callback runs.
     */
    private void initData() {
        AppContext.getInstance().DubListOneGet(dialogId,
                new OperationResponseHandler(this, false) {
                    @Override
                    public void onSuccess(int code, String result)
                            throws Exception {
                        if (!TextUtils.isEmpty(result)) {
                            final TeamLevel e;
                            e = JSON.parseObject(result, TeamLevel.class);
                            tv_play.setText(e.page_view + "");
                            tv_play.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    UIHelper.showTeamLevelDetails(
                                            MineECActivity.this, e.gid,
                                            explain, e.DubUser);
                                }
                            });
                            tv_join.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected View getHeaderView() {
        // A new header is inflated on each call, and the header fields are re-pointed at that new
        // view.
        headView = LayoutInflater.from(this).inflate(
                R.layout.activity_mine_ec_head, null);
        iv_user_icon = (ImageView) headView.findViewById(R.id.iv_user_icon);
        tv_name = (TextView) headView.findViewById(R.id.tv_name);
        tv_index = (TextView) headView.findViewById(R.id.tv_index);
        tv_join = (TextView) headView.findViewById(R.id.tv_join);
        // The join button stays hidden until initData gets a non-empty result.
        tv_join.setVisibility(View.INVISIBLE);
        tv_play = (TextView) headView.findViewById(R.id.tv_play);
        // This opens the same screen, with the same arguments, as the iv_join button handled in
        // onClick.
        tv_join.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UIHelper.showDubLearn(MineECActivity.this, false, 2, "", dialogId, articleName, explain);
            }
        });
        // With no signed-in user, the avatar and name keep their layout defaults.
        if (mUser != null) {
            imageLoader.displayImage(mUser.picture, iv_user_icon, avatorOptions);
            tv_name.setText(mUser.nickname);
        }
        return headView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_back:
            finish();
            break;
        case R.id.iv_join:
            UIHelper.showDubLearn(this, false, 2, "", dialogId, articleName, explain);
            break;
        default:
            break;
        }
    }

    @Override
    public BaseAdapter getAdapter(List<TeamLevel> list) {
        return new ComAdapter(list);
    }

    /**
     * Loads one page of the full list. On failure, loadLvData gets -1 and null. On success, the
     * parsed page and its page size go to loadLvData, and then the page is searched for the
     * current user's entry to set the rank text.
     */
    @Override
    public void onRefreshListview(int mCurrentPage) {
        AppContext.getInstance().DubListAllGet(dialogId, mCurrentPage + "",
                new OperationResponseHandler(this, false) {

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        MineECActivity.this.loadLvData(-1, null);
                    }

                    @Override
                    public void onSuccess(int code, String result)
                            throws Exception {
                        ResultList<TeamLevel> list = new ResultList<TeamLevel>();
                        list.parse(result, TeamLevel.class);
                        // loadLvData runs before the search, so mData already holds this page when
                        // the rank is taken from mData.indexOf.
                        MineECActivity.this.loadLvData(list.getPageSize(), list);
                        for (int i = 0; i < list.getList().size(); i++) {
                            TeamLevel e = list.getList().get(i);
                            // The rank is the entry's position in the whole list shown, counted
                            // from 0, so position 4 shows "我在第5名". Only the first 100 entries of
                            // this response are checked. If no match is found, tv_index keeps its
                            // previous text.
                            if (i < 100 && mUser != null
                                    && TextUtils.equals(e.usergid, mUser.gid)) {
                                tv_index.setText(String.format("我在第%s名", mData.indexOf(e) + 1 + ""));
                                break;
                            }
                        }
                    }
                });
    }

    @Override
    public boolean isIdEquals(TeamLevel t1, TeamLevel t2) {
        return false;
    }

    /**
     * Binds each entry's praise count, play count and nickname, and marks the row's rank by its
     * position.
     */
    class ComAdapter extends CBaseAdapter<TeamLevel> {

        public ComAdapter(List<TeamLevel> dataList) {
            super(MineECActivity.this, dataList);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Standard row reuse: the child views are looked up once per inflated row, and then
            // fetched from the tag on later binds.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer.inflate(
                        R.layout.listitem_team_mine_ec, null);
                holder.iv_img = (ImageView) convertView
                        .findViewById(R.id.iv_img);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_index = (TextView) convertView
                        .findViewById(R.id.tv_index);
                holder.tv_praise = (TextView) convertView
                        .findViewById(R.id.tv_praise);
                holder.tv_play = (TextView) convertView
                        .findViewById(R.id.tv_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TeamLevel e = listItems.get(position);
            holder.tv_praise.setText(e.dz + "");
            holder.tv_play.setText(e.page_view + "");
            holder.tv_name.setText(e.nickname);
            // Both rank views are hidden first, because a reused row may still show a medal or a
            // number from its earlier position.
            holder.iv_img.setVisibility(View.GONE);
            holder.tv_index.setVisibility(View.GONE);
            // Positions 0 to 2 show the first, second and third medal icons. Every later row shows
            // its number counted from 1, so position 3 shows "4".
            switch (position) {
            case 0: {
                holder.iv_img.setImageResource(R.drawable.ic_dub_first_s);
                holder.iv_img.setVisibility(View.VISIBLE);
            }
                break;
            case 1: {
                holder.iv_img.setImageResource(R.drawable.ic_dub_second_s);
                holder.iv_img.setVisibility(View.VISIBLE);
            }
                break;
            case 2: {
                holder.iv_img.setImageResource(R.drawable.ic_dub_third_s);
                holder.iv_img.setVisibility(View.VISIBLE);
            }
                break;
            default:
                holder.tv_index.setText((position + 1) + "");
                holder.tv_index.setVisibility(View.VISIBLE);
                break;
            }
            // Listeners are set again on every bind, so each one captures the entry now shown in
            // this row, not the one from an earlier position.
            holder.tv_praise.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After a successful praise, onRefresh reloads the list, so the new counts and
                    // ranking appear.
                    AppContext.getInstance().DZAdd(e.gid,
                            new OperationResponseHandler(MineECActivity.this,
                                    false) {
                                @Override
                                public void onSuccess(int code, String result)
                                        throws Exception {
                                    MineECActivity.this.onRefresh();
                                }
                            });
                }
            });
            holder.tv_play.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.showTeamLevelDetails(MineECActivity.this, e.gid,
                            explain, e.DubUser);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iv_img;
            TextView tv_name;
            TextView tv_index;
            TextView tv_praise;
            TextView tv_play;
        }

    }

    /**
     * Under the EventBus convention, a method with this name gets events on the main thread. That
     * is why it can touch views directly.
     */
    public void onEventMainThread(AppActionEvent event) {
        switch (event.eventType) {
        // A finished upload refreshes both the header entry and the ranked list.
        case UploadDubSuccess:
            initData();
            onRefresh();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
