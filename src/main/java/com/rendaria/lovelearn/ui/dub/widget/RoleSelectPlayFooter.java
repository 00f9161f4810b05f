/*
 * Shows a horizontal strip of dub roles, one row per DubUser, and tracks which rows are selected
 * through each DubUser's isSelectUpload flag. Callers pass the list in through setListData, which
 * sets the flags by matching an id and builds the grayscale filter, or through initListData, which
 * keeps the flags as given. The adapter reads the shared mDubUserList and isTouch fields on every
 * bind. A tap clears every flag, sets the tapped row's flag, redraws, and reports the choice to
 * the listener. The hint view left_anim_pro is shown while the last row is not fully visible and
 * hidden once it is; this is checked after scrolling stops and after each data load.
 */
package com.rendaria.lovelearn.ui.dub.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubUser;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.dialog.DubArticleActivity;

import java.util.ArrayList;
import java.util.List;

public class RoleSelectPlayFooter extends RelativeLayout implements LoveLearnSyncImg {
    public RecyclerView rec_dub_all;
    /**
     * The caller's list is kept by reference, so the binds and click handlers change the caller's
     * DubUser objects directly.
     */
    private List<DubUser> mDubUserList = new ArrayList<>();
    public View left_anim_pro;
    private ComAdapter mAdapter;
    private OnRoleSelectPlayLinstener mLinstener;
    /**
     * When false, every row draws as selected, role rows get no click listener, and no grayscale
     * is applied; the row whose gid is ALL_BODY_ID still responds to taps.
     */
    private boolean isTouch = true;
    /**
     * Built in setListData from a zero-saturation matrix, which draws the unselected images in
     * gray.
     */
    private ColorMatrixColorFilter grayColorFilter;

    public RoleSelectPlayFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_role_select_play_foot, this, true);
        initView();
    }

    public RoleSelectPlayFooter(Context context) {
        this(context, null);
    }

    public RoleSelectPlayFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        rec_dub_all = (RecyclerView) findViewById(R.id.rec_dub_all);
        mAdapter = new ComAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rec_dub_all.setLayoutManager(linearLayoutManager);
        rec_dub_all.setAdapter(mAdapter);
        //左滑动效果设置
        left_anim_pro = findViewById(R.id.left_anim_pro);
        left_anim_pro.setVisibility(View.GONE);
        if (isTouch)
            left_anim_pro.setVisibility(View.VISIBLE);

        rec_dub_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The check runs only once scrolling stops. With 5 rows the hint hides when the
                // last fully visible position is 4, and shows when it is 3, or -1 if no row is
                // fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    left_anim_pro.setVisibility(View.VISIBLE);
                    // 判断是否滑动到了最后一个item
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        left_anim_pro.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    /**
     * Returns true when the visible extent plus the scroll offset reaches the full vertical scroll
     * range, meaning the list cannot scroll further down.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Every row whose gid equals roleDubId is flagged and all others are cleared. TextUtils.equals
     * treats two nulls as equal, so a null id matches only rows with a null gid.
     */
    public void setListData(String roleDubId, List<DubUser> mList) {
        mDubUserList = mList;
        //默认选择那一个
        for (DubUser u : mDubUserList) {
            if (TextUtils.equals(roleDubId, u.gid)) {
                u.isSelectUpload = true;
            } else {
                u.isSelectUpload = false;
            }
        }

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        grayColorFilter = new ColorMatrixColorFilter(cm);
        mAdapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the hint is recomputed for the new row count.
        initRecyclerView();
    }

    public void initListData(List<DubUser> mList) {
        mDubUserList = mList;
        mAdapter.notifyDataSetChanged();
        initRecyclerView();
    }


    private void initRecyclerView() {
        // Posting defers the check until the queued layout pass has placed the new rows, so the
        // visible positions reflect the new data; any exception is swallowed.
        rec_dub_all.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final LinearLayoutManager manager = (LinearLayoutManager) rec_dub_all.getLayoutManager();
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    left_anim_pro.setVisibility(View.VISIBLE);
                    // 判断是否滑动到了最后一个item
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        left_anim_pro.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });

    }


    /**
     * Only sets the flag. onBindViewHolder reads it on each bind, so rows already on screen change
     * only when they are bound again.
     */
    public void unableTouch() {
        isTouch = false;
    }

    public void setOnRoleSelectPlayLinstener(OnRoleSelectPlayLinstener mLinstener) {
        this.mLinstener = mLinstener;
    }

    /**
     * Returns null when no holder is bound at that adapter position, or when the lookup throws.
     */
    public AllViewHolder getViewHolder(int pisition) {
        AllViewHolder item = null;
        try {
            item = (AllViewHolder) rec_dub_all.findViewHolderForAdapterPosition(pisition);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * OnItem receives the tapped role's DubUser. OnAll fires for the row whose gid is ALL_BODY_ID.
     */
    public interface OnRoleSelectPlayLinstener {
        void OnItem(DubUser vo);

        void OnAll();
    }

    class ComAdapter extends RecyclerView.Adapter<AllViewHolder> {

        ComAdapter() {
            this.setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mDubUserList.size();
        }

        @Override
        public void onBindViewHolder(AllViewHolder viewHolder, int position) {
            // Holders are recycled between the "all" row and role rows, so the three views are
            // reset to role-row defaults before each row is configured.
            final DubUser e = mDubUserList.get(position);
            viewHolder.item_all.setVisibility(GONE);
            viewHolder.iv_role.setVisibility(GONE);
            viewHolder.item_name.setVisibility(VISIBLE);
            if (isTouch)
                viewHolder.ll_root.setSelected(e.isSelectUpload);
            else
                viewHolder.ll_root.setSelected(true);

            // The picture is loaded even for the "all" row, where iv_role stays hidden.
            imageLoader.displayImage(e.picture, viewHolder.iv_role, roleOptions);

            // The row matching ALL_BODY_ID shows the item_all icon instead of a name, and it
            // always gets a click listener whatever isTouch holds.
            if (TextUtils.equals(e.gid, DubArticleActivity.ALL_BODY_ID)) {
                viewHolder.item_all.setVisibility(VISIBLE);
                viewHolder.item_name.setVisibility(GONE);
                viewHolder.ll_root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After this loop only the tapped row stays flagged. Tapping the third of
                        // four rows, for example, leaves rows one, two and four cleared, and the
                        // full redraw updates every row's look.
                        for (DubUser vo : mDubUserList) {
                            vo.isSelectUpload = false;
                        }
                        e.isSelectUpload = true;
                        notifyDataSetChanged();
                        if (mLinstener != null) {
                            mLinstener.OnAll();
                        }
                    }
                });

                // Gray marks the unselected rows. With isTouch false, no color filter is set here
                // at all.
                if (isTouch) {

                    if (e.isSelectUpload)
                        viewHolder.item_all.setColorFilter(null);

                    else
                        viewHolder.item_all.setColorFilter(grayColorFilter);
                }

            } else {
                viewHolder.iv_role.setVisibility(VISIBLE);
                viewHolder.item_name.setText(e.name);

                if (isTouch)
                    viewHolder.ll_root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (DubUser vo : mDubUserList) {
                                vo.isSelectUpload = false;
                            }
                            e.isSelectUpload = true;
                            notifyDataSetChanged();
                            if (mLinstener != null) {
                                mLinstener.OnItem(e);
                            }
                        }
                    });
                else
                    viewHolder.ll_root.setOnClickListener(null);

                if (isTouch) {
                    if (e.isSelectUpload)
                        viewHolder.iv_role.setColorFilter(null);

                    else
                        viewHolder.iv_role.setColorFilter(grayColorFilter);

                }
            }
        }

        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The row is inflated with attachToRoot false because the RecyclerView adds the row to
            // itself.
            AllViewHolder mHolder = new AllViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_duball_layout, viewGroup, false));
            return mHolder;
        }
    }

}
