/*
 * Plays back one group's dubbing as a list of subtitle lines, each showing the speaking member's
 * avatar, name and both captions. onCreate reads the group id, an explanation and the group's
 * members from the intent, builds the list with a header, then fetches every recorded line. The
 * fetch callback flattens the lines, joins each to its member by role id, sorts them and parses
 * their timing into mSrtList, which ComAdapter displays directly. Playback comes from the base
 * media activity: taps call initPlayer with a line's path, and getCurPlayDubItem moves the
 * highlight and scroll position as playback advances.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.bean.TeamDialog;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;

public class TeamLevelDetailsActivity extends BaseDubLevelMediaActivity implements View.OnClickListener, LoveLearnSyncImg  {

    /**
     * Role labels paired with ids formed from each label's String hashCode in decimal, so the same
     * label always yields the same id.
     */
    public static final String NO_BODY = "旁白";
    public static final String NO_BODY_ID =(NO_BODY.hashCode() + "");
    public static final String ALL_BODY = "全部";
    public static final String ALL_BODY_ID = (ALL_BODY.hashCode() + "");

    private TextView tv_content;
    public  String   explain;
    private String   userDubId;
    private ComAdapter mAdapter;
    /**
     * ComAdapter reads this list directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    public ArrayList<DubLevelSrt> mSrtList = new ArrayList<>();

    protected ListView mListView;
    private ArrayList<TeamDialog> mDubUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_level_detail);
        userDubId = getIntent().getStringExtra("userDubId");
        explain = getIntent().getStringExtra("explain");
        // The extra must be present, since initData iterates it directly.
        mDubUser = (ArrayList<TeamDialog>) getIntent().getSerializableExtra("DubUser");

        // initView must run first because it creates mAdapter, which the data callback notifies.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_dub_upload_head, null);
        tv_content = (TextView) headView.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(explain)) {
            tv_content.setText(explain.trim());
        }
        headView.findViewById(R.id.ll_rec_dub_all).setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.base_list);
        // The header is added before setAdapter, and it takes list position 0, so list positions
        // are one ahead of mSrtList indexes.
        mListView.addHeaderView(headView);
        if (Build.VERSION.SDK_INT > 10) {
            mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
        mAdapter = new ComAdapter();
        mListView.setAdapter(mAdapter);
        findViewById(R.id.iv_play).setOnClickListener(this);
    }

    private void initData() {
        // Indexes members by role id so each line can take its member's picture and nickname; with
        // duplicate role ids the later member wins.
        Map<String, TeamDialog> mapLevelUser = new HashMap<>();
        for (TeamDialog d : mDubUser) {
            mapLevelUser.put(d.drgid, d);
        }

        AppContext.getInstance().DubUserAllGet(userDubId, new OperationResponseHandler(this, true) {

            @Override
            public void onSuccess(int code, String result) throws Exception {
                JSONObject ojson = JSON.parseObject(result);
                List<DubLevelSrt> list = new ArrayList<>();
                list.addAll(JSON.parseArray(ojson.getString("list"), DubLevelSrt.class));

                // Cleared first, so a repeated response replaces the lines instead of appending to
                // them.
                mSrtList.clear();

                // The children of each outer entry become the displayed lines. Each one inherits
                // the entry's gid and role id, and its audio path is the base URL plus the outer
                // entry's path. Lines whose role has no member keep their own picture and
                // nickname.
                for (DubLevelSrt e : list) {
                    for (DubLevelSrt e1 : e.DubUserList) {
                        e1.gid = e.gid;
                        e1.drgid = e.drgid;
                        e1.path = AppContext.getInstance().getBaseURLs().duburl + e.path;
                        TeamDialog mUser = mapLevelUser.get(e.drgid);
                        if (mUser != null) {
                            e1.picture  = mUser.picture;
                            e1.nickname = mUser.nickname;
                        }
                        mSrtList.add(e1);
                    }
                }

                // Sorts the lines by their sort field before timing is parsed, so parseSrt sees
                // them in that order.
                Collections.sort(mSrtList, new Comparator<DubLevelSrt>() {
                    @Override
                    public int compare(DubLevelSrt lhs, DubLevelSrt rhs) {
                        return lhs.sort.compareTo(rhs.sort);
                    }
                });
                // 时间计算的是句子
                try {
                    DubLevelSrt.parseSrt(mSrtList);
                } catch (Exception e) {
                    Toast.makeText(TeamLevelDetailsActivity.this, "时间格式录入错误，对话播放受影响", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();
            }

        });

        AppContext.getInstance().DubListView(userDubId, new OperationResponseHandler(this, true) {

            @Override
            public void onSuccess(int code, String result) throws Exception {


            }

        });

    }

    @Override
    public DubLevelSrt getCurPlayDubItem(final int position) {
        // Clears every highlight first, so at most one line is selected.
        for (DubLevelSrt e : mSrtList) {
            e.isSeleted = false;
        }
        if (position < mAdapter.getCount()) {
            // The modulo keeps the index inside mSrtList, e.g. position 6 with 4 lines gives 2.
            mCurItemId = position % mSrtList.size();
            DubLevelSrt srt = mSrtList.get(mCurItemId);
            srt.isSeleted = true;
            // Refresh and scroll run on the UI thread, so this method can be called from another
            // thread; the inner post lets the list lay out before scrolling.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.smoothScrollToPositionFromTop(mCurItemId, 0);
                        }
                    });
                }
            });
            return srt;
        } else {
            // Past the end, playback pauses, the cleared highlights are redrawn, and the null
            // return tells the caller there is no next line.
            pausePlayer();
            mAdapter.notifyDataSetChanged();
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if (mSrtList.isEmpty()) {
                    break;
                }
                mCurItemId = 0;
                // Always restarts from the first line. Does nothing until at least one line is loaded.
                initPlayer(mSrtList.get(mCurItemId).path);
                break;
            case R.id.action_bar_back:
                finish();
                break;
        }
    }

    class ComAdapter extends CBaseAdapter<DubLevelSrt> {

        public ComAdapter() {
            // Backed by mSrtList itself, so changes to that list show after notifyDataSetChanged.
            super(TeamLevelDetailsActivity.this, mSrtList);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DubLevelSrt e = listItems.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listitem_dub_level_user, null);
                holder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
                holder.item_play = convertView.findViewById(R.id.item_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_name.setText(e.nickname);
            ImageLoader.getInstance().displayImage(e.picture, holder.item_icon, avatorOptions);
            // Reset on every bind because row views are recycled; INVISIBLE keeps the marker's
            // space, so rows do not shift when the selection moves.
            holder.item_play.setVisibility(View.INVISIBLE);
            if (e.isSeleted) {
                holder.item_play.setVisibility(View.VISIBLE);
            }
            // Shows en_caption and cn_caption separated by a blank line; the selected state lets
            // the layout style the current line.
            holder.item_content.setText(String.format("%s\n\n%s",e.en_caption, e.cn_caption));
            holder.item_content.setSelected(e.isSeleted);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here position is the adapter index, which excludes the header, so it matches
                    // the mSrtList index.
                    mCurItemId = position;
                    initPlayer(mSrtList.get(mCurItemId).path);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_icon;
            TextView item_name;
            TextView item_content;
            View     item_play;
        }


    }
}
