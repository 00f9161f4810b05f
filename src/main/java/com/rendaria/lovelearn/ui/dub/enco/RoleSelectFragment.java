/*
 * Shows a dialog where the user picks one role from a two-column grid. The roles are handed to the
 * dialog through its arguments Bundle, and the isSelect flag on each TeamDialog is the only
 * selection state. The adapter reads and writes those flags, and the confirm handler reads them to
 * find the chosen role. Confirm delivers the selected role to an OnItemListener and closes the
 * dialog. Cancel closes it without a callback.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.TeamDialog;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;

public class RoleSelectFragment extends DialogFragment implements OnClickListener {

    private RecyclerView base_list;
    private ComAdapter mAdapter;
    private OnItemListener mListener;

    /**
     * The listener is kept in a field, not in the Bundle. A fragment rebuilt from its arguments
     * therefore has no listener, and onClick then falls back to the parent fragment or the
     * activity.
     */
    public static RoleSelectFragment newInstance(ArrayList<TeamDialog> mDataList, OnItemListener l) {
        RoleSelectFragment f = new RoleSelectFragment();
        // The translucent no-title theme makes the dialog a full window drawn over the screen
        // beneath it.
        f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle b = new Bundle();
        b.putSerializable("mDataList", mDataList);
        f.mListener = l;
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // All flags are cleared and then the first role is selected, so a non-empty list
            // always opens with exactly one choice. With an empty list nothing is selected, and
            // confirm simply dismisses.
            mDataList = (ArrayList<TeamDialog>) b.getSerializable("mDataList");
            if (mDataList.size() > 0) {
                for (TeamDialog e : mDataList) {
                    e.isSelect = false;
                }
                mDataList.get(0).isSelect = true;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Starts empty, so the adapter shows no rows when the arguments are absent.
     */
    public ArrayList<TeamDialog> mDataList = new ArrayList<TeamDialog>();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_select, null);
        initView(view);
        return view;
    }

    private void initView(View v) {
        base_list = (RecyclerView) v.findViewById(R.id.base_list);
        mAdapter = new ComAdapter();
        // A span count of 2 lays the roles out two per row.
        base_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        base_list.setAdapter(mAdapter);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);
        v.findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    class ComAdapter extends RecyclerView.Adapter<BViewHolder> implements LoveLearnSyncImg {

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public void onBindViewHolder(BViewHolder holder, int position) {
            final TeamDialog e = mDataList.get(position);
            holder.item_name.setText(e.nickname);
            imageLoader.displayImage(e.dpicture, holder.item_icon, itemOptions);
            holder.root_view.setSelected(e.isSelect);
            // A tap clears every flag and selects only this role. notifyDataSetChanged then
            // rebinds all rows, so the highlight moves. For example, tapping position 3 deselects
            // position 0.
            holder.root_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (TeamDialog e : mDataList) {
                        e.isSelect = false;
                    }
                    e.isSelect = true;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public BViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            BViewHolder mHolder = new BViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_dub_role_layout, viewGroup, false));
            return mHolder;
        }

    }

    /**
     * The child views are looked up once when the holder is created, and reused on every bind.
     */
    class BViewHolder extends RecyclerView.ViewHolder {
        View root_view;
        ImageView item_icon;
        TextView item_name;
        View item_tick;

        public BViewHolder(View convertView) {
            super(convertView);
            root_view = convertView.findViewById(R.id.root_view);
            item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
            item_name = (TextView) convertView.findViewById(R.id.item_name);
            item_tick = convertView.findViewById(R.id.item_tick);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The loop stops at the first selected role. Since taps keep selection single,
                // that role is the user's choice.
                for (TeamDialog e : mDataList) {
                    if (e.isSelect) {
                        // The listener is looked up in order: the one passed to newInstance, then
                        // the parent fragment, then the activity. Whichever is found first is
                        // stored for later confirms.
                        if (mListener == null && getParentFragment() instanceof OnItemListener) {
                            mListener = (OnItemListener) getParentFragment();
                        } else if (mListener == null && getActivity() instanceof OnItemListener) {
                            mListener = (OnItemListener) getActivity();
                        }
                        if (mListener != null) {
                            mListener.OnItem(e);
                        }
                        break;
                    }
                }
                // The dialog is dismissed even when no listener is found, and the selection is
                // then dropped.
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Gets the role the user confirmed.
     */
    public interface OnItemListener {
        public void OnItem(TeamDialog e);
    }
}
