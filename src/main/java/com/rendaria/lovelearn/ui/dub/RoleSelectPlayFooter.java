/*
 * Shows a horizontal strip of dubbing roles plus one "play all" entry, recognised by a gid equal
 * to UserMainActivity.ALL_BODY_ID. The host supplies the list through setListData or initListData.
 * The adapter binds rows straight from that shared list. Each click leaves only the clicked entry
 * flagged isSelectUpload, requests a rebind and reports through OnRoleSelectPlayLinstener as OnAll
 * or OnItem. The left_anim_pro view shows while the last row is not fully visible, and it is
 * rechecked after each scroll settles and after each data change. unableTouch switches rows to a
 * read-only look on later binds.
 */
package com.rendaria.lovelearn.ui.dub;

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
import com.rendaria.lovelearn.ui.UserMainActivity;

import java.util.ArrayList;
import java.util.List;

public class RoleSelectPlayFooter extends RelativeLayout implements LoveLearnSyncImg {

    /**
     * Set up in initView with a horizontal LinearLayoutManager; the casts in the scroll listener
     * and in initRecyclerView rely on that manager type.
     */
    public RecyclerView rec_dub_all;

    /**
     * The list passed to setListData or initListData is stored, not copied, so the adapter and the
     * click handlers read and mutate the caller's own items.
     */
    private List<DubUser> mDubUserList = new ArrayList<>();
    private OnRoleSelectPlayLinstener mLinstener;
    /**
     * True until unableTouch. When false, rows are always drawn selected, role rows get no click
     * handler and no gray filter is applied.
     */
    private boolean isTouch = true;
    /**
     * True while "play all" is the current choice; in that state every role avatar is drawn in
     * full color even if its own flag is false.
     */
    private boolean isAllSelect = true;

    public View left_anim_pro;
    private ComAdapter mAdapter;
    /**
     * Built only in setListData, so it stays null until that method has run at least once.
     */
    private ColorMatrixColorFilter grayColorFilter;

    public RoleSelectPlayFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into this view itself (attachToRoot true), so the findViewById calls in
        // initView search the inflated children.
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
        rec_dub_all.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rec_dub_all.setAdapter(mAdapter);
        left_anim_pro = findViewById(R.id.left_anim_pro);
        left_anim_pro.setVisibility(View.GONE);
        // unableTouch can only be called after construction, so isTouch is still true here and the
        // indicator always starts visible.
        if (isTouch) {
            left_anim_pro.setVisibility(View.VISIBLE);
        }
        rec_dub_all.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs only once a drag or fling
                // has settled, not on every scroll step.
                if (newState == 0) {
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    left_anim_pro.setVisibility(View.VISIBLE);
                    // Example: with 6 rows, if position 5 is fully visible then 5 == 6 - 1 and the
                    // indicator hides; if only up to position 3 is fully visible, it stays shown.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        left_anim_pro.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    //判断是否滚动到底部
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        // Returns true once the visible extent plus the scrolled offset reaches the total range,
        // using the view's vertical measures; a null view gives false.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }


    public void setListData(List<DubUser> mList) {
        // Resets to the "play all" state: only entries whose gid matches ALL_BODY_ID get flagged,
        // and every role is unflagged.
        isAllSelect = true;
        this.mDubUserList = mList;
        // The rebind happens on a later layout pass, so the flags set in the loop below are
        // already in place when rows are drawn.
        mAdapter.notifyDataSetChanged();
        for (DubUser u : this.mDubUserList) {
            if (TextUtils.equals(UserMainActivity.ALL_BODY_ID, u.gid)) {
                u.isSelectUpload = true;
            } else {
                u.isSelectUpload = false;
            }
        }
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 removes all color, giving the grayscale used for unselected entries.
        cm.setSaturation(0);
        grayColorFilter = new ColorMatrixColorFilter(cm);

        initRecyclerView();
    }

    public void initListData(List<DubUser> mList) {
        // Unlike setListData, this keeps the flags already on the items and leaves isAllSelect and
        // the gray filter as they were.
        this.mDubUserList = mList;
        mAdapter.notifyDataSetChanged();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Posted so the check runs after the strip has laid out the new rows.
        rec_dub_all.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayoutManager manager = (LinearLayoutManager) rec_dub_all.getLayoutManager();
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    left_anim_pro.setVisibility(View.VISIBLE);
                    // With an empty list the last fully visible position is
                    // RecyclerView.NO_POSITION (-1) and the count is 0, so -1 == -1 and the
                    // indicator is hidden.
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        left_anim_pro.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Rebinds every row from the current state of the shared items and rechecks the scroll
     * indicator.
     */
    public void onRefreshRole() {
        mAdapter.notifyDataSetChanged();
        initRecyclerView();
    }

    /**
     * Takes effect only on the next bind; rows already on screen keep their look until a rebind.
     */
    public void unableTouch() {
        this.isTouch = false;
    }

    class ComAdapter extends RecyclerView.Adapter<AllViewHolder> {

        ComAdapter() {
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mDubUserList.size();
        }

        @Override
        public void onBindViewHolder(AllViewHolder viewHolder, int position) {
            final DubUser dubUser = mDubUserList.get(position);
            // Holders are recycled, so every part is first reset to the role layout, and the
            // branches below then show what each entry needs.
            viewHolder.fl_role.setVisibility(View.VISIBLE);
            viewHolder.item_all.setVisibility(View.GONE);
            viewHolder.iv_role.setVisibility(View.GONE);
            viewHolder.ll_play.setVisibility(View.GONE);
            // In read-only mode every row shows as selected, whatever its flag.
            if (isTouch)
                viewHolder.ll_root.setSelected(dubUser.isSelectUpload);
            else
                viewHolder.ll_root.setSelected(true);

            // The avatar is loaded for every entry, including "play all", whose iv_role stays
            // hidden.
            imageLoader.displayImage(dubUser.picture, viewHolder.iv_role, roleOptions);

            if (TextUtils.equals(dubUser.gid, UserMainActivity.ALL_BODY_ID)) {
                viewHolder.fl_role.setVisibility(View.GONE);
                viewHolder.item_all.setVisibility(View.VISIBLE);

                // This handler is attached whether or not isTouch is set, unlike the one on role
                // rows.
                viewHolder.ll_root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAllSelect = true;
                        for (DubUser u : mDubUserList) {
                            u.isSelectUpload = false;
                        }
                        dubUser.isSelectUpload = true;
                        // Every row is rebound because the entry selected before, anywhere in the
                        // list, must lose its highlight and color.
                        notifyDataSetChanged();

                        if (mLinstener != null) {
                            mLinstener.OnAll();
                        }
                    }
                });
                // The icon is in color only while this entry is flagged, and turns gray once a
                // role is picked.
                if (isTouch) {
                    if (dubUser.isSelectUpload) {
                        viewHolder.item_all.setColorFilter(null);
                    } else {
                        viewHolder.item_all.setColorFilter(grayColorFilter);
                    }
                }
                viewHolder.item_name.setText("播放全部");
            } else {
                viewHolder.iv_role.setVisibility(View.VISIBLE);
                viewHolder.item_name.setText(dubUser.name);
                if (isTouch) {
                    viewHolder.ll_root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with entries [all, A, B], tapping B clears every flag,
                            // flags B and sets isAllSelect false. On rebind B is in color, while A
                            // and the "play all" icon are gray.
                            isAllSelect = false;
                            for (DubUser u : mDubUserList) {
                                u.isSelectUpload = false;
                            }
                            dubUser.isSelectUpload = true;
                            notifyDataSetChanged();

                            if (mLinstener != null) {
                                mLinstener.OnItem(dubUser);
                            }
                        }
                    });
                } else {
                    // Cleared because a recycled holder may still carry a listener from an earlier
                    // bind.
                    viewHolder.ll_root.setOnClickListener(null);
                }
                if (isTouch) {
                    if (dubUser.isSelectUpload || isAllSelect) {
                        viewHolder.iv_role.setColorFilter(null);
                    } else {
                        viewHolder.iv_role.setColorFilter(grayColorFilter);
                    }
                }
                // isPlay is never changed in this class; the play marker just mirrors the item's
                // flag at bind time.
                if (dubUser.isPlay) {
                    viewHolder.ll_play.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_play.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            AllViewHolder mHolder = new AllViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_duball_layout_new, viewGroup, false));
            return mHolder;
        }
    }

    /**
     * Only one listener is kept and a later call replaces it; null turns the callbacks off, since
     * both clicks check for it.
     */
    public void setOnRoleSelectPlayLinstener(OnRoleSelectPlayLinstener mLinstener) {
        this.mLinstener = mLinstener;
    }

    /**
     * OnAll fires after the "play all" entry is tapped and OnItem after a role is tapped, each
     * once the flags are updated and a rebind is requested.
     */
    public interface OnRoleSelectPlayLinstener {
        void OnAll();

        void OnItem(DubUser item);
    }

    /**
     * Returns null when no holder is bound at that position, for example when the row is off
     * screen, or when the lookup throws.
     */
    public AllViewHolder getViewHolder(int position) {
        AllViewHolder holder = null;
        try {
            holder = (AllViewHolder) rec_dub_all.findViewHolderForAdapterPosition(position);
        } catch (Exception e) {

        }
        return holder;
    }
}
