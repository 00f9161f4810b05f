/*
 * Shows a paged list of dubbing groups for one dialog, each row holding a horizontal strip of role
 * slots that a user either joins or plays. onRefreshListview fetches a page and adds a placeholder
 * for each role in EveryDubActivity.roleList that no member of a group covers yet. It then hands
 * the result to loadLvData, after which ComAdapter builds one UAdapter per row. Play state is
 * shared through mAdapter: it holds the UAdapter of the row whose play button was pressed last,
 * and onRefreshAdapter clears that adapter's flags before another play starts. The host listener,
 * taken from newInstance or from the parent fragment or activity, receives play requests, and an
 * upload-success event on the EventBus reloads the list.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.bean.TeamDialog;
import com.rendaria.lovelearn.bean.TeamLevel;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

public class TeamJoinFragment extends BaseListFragment<TeamLevel> implements LoveLearnSyncImg{

    /**
     * The listener is kept only in a field, not in the arguments bundle. A recreated instance
     * takes it from its parent fragment or activity when one implements it.
     */
    public static TeamJoinFragment newInstance(String dialogId, String articleName, String explain, OnEveryListener mListener) {
        TeamJoinFragment f = new TeamJoinFragment();

        Bundle b = new Bundle();
        b.putString("dialogId", dialogId);
        b.putString("articleName", articleName);
        b.putString("explain", explain);
        f.setArguments(b);
        f.mListener = mListener;
        return f;
    }

    /**
     * Adapter for the outer list, replaced by each getAdapter call.
     */
    private BaseAdapter mInfofAdapter;
    private String dialogId;
    private String articleName;
    private String explain;
    /**
     * UAdapter of the row whose play button was pressed last; it stays null until then, and
     * onRefreshAdapter acts only on it.
     */
    private UAdapter mAdapter;
    private OnEveryListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        // A listener passed to newInstance wins; otherwise the parent fragment is preferred over
        // the activity when both implement the interface.
        if (mListener == null) {
            if (getParentFragment() instanceof OnEveryListener) {
                mListener = (OnEveryListener) getParentFragment();
            } else if (getActivity() instanceof OnEveryListener) {
                mListener = (OnEveryListener) getActivity();
            }
        }
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            dialogId = bundle.getString("dialogId");
            articleName = bundle.getString("articleName");
            explain = bundle.getString("explain");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not applied here; the
        // fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.base_pull_list_layout, null);
        return view;
    }

    @Override
    protected void finishView() {
        try {
            // Sets the list footer height from a dimension; any exception, such as a missing
            // footer, is swallowed and the footer keeps its previous height.
            mFootTxt.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dub_join_size);
        } catch (Exception e) {}
    }

    @Override
    public void onRefreshListview(final int mCurrentPage) {
        // The page number goes to the server as a decimal string, e.g. page 2 is sent as "2".
        AppContext.getInstance().DubGet(dialogId, mCurrentPage + "",
         new OperationResponseHandler(getActivity(), false) {

             @Override
             public void onSuccess(int code, String result) throws Exception {
                 JSONObject jobj = JSON.parseObject(result);
                 ResultList<TeamLevel> list = new ResultList<>();
                 list.parse(jobj.getString("list"), TeamLevel.class);

                 // 默认补齐
                 for (TeamLevel tl : list.getList()) {
                     Map<String, TeamDialog> userMap = new HashMap<>();
                     for (TeamDialog e : tl.DubUser) {
                         e.levelId  = tl.gid;
                         e.picture = AppContext.getInstance().getBaseURLs().userurl + e.picture;
                         DubUser user = AppContext.getDubRolesMap().get(e.drgid);
                         if (user != null) {
                             e.dpicture = user.picture;
                         }
                         userMap.put(e.drgid, e);
                     }
                     // 遍历默认 角色
                     for(Map<String, String> map : EveryDubActivity.roleList){
                         String drgid = map.get("drgid");
                         DubUser user = AppContext.getDubRolesMap().get(drgid);
                         if (userMap.get(drgid) == null) {
                             TeamDialog td = new TeamDialog(tl.gid,drgid,user);
                             tl.DubUser.add(td);
                             tl.warnUser.add(td);
                         }
                     }
                 }

                 // Passes the page size and parsed list to the base class; the failure path passes
                 // -1 and null instead.
                 loadLvData(list.getPageSize(), list);
             }

            @Override
            public void onFailure(int code, String errorMessage) {
                loadLvData(-1, null);
            }
        });
    }


    @Override
    public BaseAdapter getAdapter(List<TeamLevel> list) {
        mInfofAdapter = new ComAdapter(list);

        return mInfofAdapter;
    }

    /**
     * 是否是id相同的信息
     *
     * @param entity1
     * @param entity2
     * @return true 相同，则不再添加
     */
    @Override
    public boolean isIdEquals(TeamLevel entity1, TeamLevel entity2) {
        // Returning false means no two groups count as the same, so by the contract above none is
        // skipped.
        return false;
    }

    @Override
    public String getPagename() {
        return "DubListFragment";
    }

    class ComAdapter extends CBaseAdapter<TeamLevel> {

        public ComAdapter(List<TeamLevel> dataList) {
            super(getActivity(), dataList);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listitem_team_join, null);
                holder.recyclerview = (RecyclerView) convertView.findViewById(R.id.recyclerview);

                // Only a newly inflated row gets a horizontal layout manager; recycled rows keep
                // theirs.
                LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                holder.recyclerview.setLayoutManager(llm);

                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TeamLevel e = listItems.get(position);

            // A fresh UAdapter is bound on every getView call, so play flags persist only on the
            // TeamDialog objects, not in the adapter.
            final UAdapter adapter = new UAdapter(e.DubUser);
            holder.recyclerview.setAdapter(adapter);
            holder.tv_time.setText(String.format("上传时间：%s", e.getTime()));

            holder.tv_play.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: the previous row's flags are cleared through the old mAdapter
                    // before this row's adapter replaces it, and then the whole member list goes
                    // to the listener.
                    onRefreshAdapter("");
                    mAdapter = adapter;
                    if (mListener != null) {
                        mListener.OnPlay(e.DubUser);
                    }
                }
            }));

            return convertView;
        }

        class ViewHolder {
            RecyclerView recyclerview;
            TextView tv_time;
            TextView tv_play;

        }

    }

    class UAdapter extends RecyclerView.Adapter<UAdapter.AllViewHolder> {

        /**
         * The constructor stores the group's own list, so flags set in onRefresh land on the same
         * TeamDialog objects that the group holds.
         */
        private List<TeamDialog> mDubUserList = new ArrayList<>();

        UAdapter(List<TeamDialog> mDubUserList) {
            this.mDubUserList = mDubUserList;
        }

        @Override
        public int getItemCount() {
            return mDubUserList.size();
        }

        @Override
        public void onBindViewHolder(AllViewHolder viewHolder, final int position) {
            final TeamDialog e = mDubUserList.get(position);
            // The role picture is always shown; the user avatar is loaded only for type 1, and
            // other types get a default image.
            imageLoader.displayImage(e.dpicture, viewHolder.iv_role, avatorOptions);
            if (e.type == 1) {
                imageLoader.displayImage(e.picture, viewHolder.iv_user_icon, avatorOptions);
            } else {
                viewHolder.iv_user_icon.setImageResource(R.drawable.ic_tj_default);
            }
            viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 opens the join screen for this role and group. Any other type clears
                    // the flags held by mAdapter, which may belong to a different row, marks this
                    // member as playing and passes its play view to the listener.
                    if (e.type == 0) {
                        UIHelper.showDubJoin(getActivity(), 1,e.drgid, e.levelId,dialogId,articleName,explain);
                    } else {
                        onRefreshAdapter("");
                        e.isPlay = true;
                        if (mListener != null) {
                            mListener.OnPlay(viewHolder.ll_play, e);
                        }
                    }
                }
            });
            viewHolder.item_name.setText(e.nickname);
            // Both branches set visibility because holders are reused across members.
            if (e.isPlay) {
                viewHolder.ll_play.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ll_play.setVisibility(View.GONE);
            }
        }

        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            AllViewHolder mHolder = null;
            // Inflating against the parent without attaching applies RecyclerView's layout params
            // to the item.
            mHolder =   new AllViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_team_u_level,  viewGroup, false));
            return mHolder;
        }

        /**
         * Sets every member's flag to false except those whose drgid equals the given id, then
         * rebinds all items; the callers in this class pass an empty id.
         */
        public void onRefresh(String drgid) {
            for (TeamDialog e : mDubUserList) {
                e.isPlay = false;
                if (TextUtils.equals(drgid,e.drgid)) {
                    e.isPlay = true;
                }
            }
            notifyDataSetChanged();
        }

        class AllViewHolder extends RecyclerView.ViewHolder {
            View ll_root, ll_play, fl_normal;
            TextView  item_name;
            ImageView iv_user_icon, iv_role;

            public AllViewHolder(View view) {
                super(view);
                ll_root = view.findViewById(R.id.ll_root);
                ll_play = view.findViewById(R.id.ll_play);
                item_name = (TextView) view.findViewById(R.id.item_name);
                iv_user_icon = (ImageView) view.findViewById(R.id.iv_user_icon);
                iv_role = (ImageView) view.findViewById(R.id.iv_role);
            }
        }
    }

    /**
     * Does nothing until a row's play button has been pressed once.
     */
    public void onRefreshAdapter(String drgid) {
        if (mAdapter != null) {
            mAdapter.onRefresh(drgid);
        }
    }


    /**
     * By the EventBus naming convention this runs on the main thread; only UploadDubSuccess
     * reloads the list, and other events are ignored.
     */
    public void onEventMainThread(AppActionEvent event) {
        switch (event.eventType) {
            case UploadDubSuccess:
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
