/*
 * Holds the views of one list item row so an adapter can bind data without looking them up again;
 * the constructor finds every field once, by id, in the inflated item view and casts the image and
 * text fields to their widget types.
 */
package com.rendaria.lovelearn.ui.dub;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

public class AllViewHolder extends RecyclerView.ViewHolder {
    public View ll_root;
    public View fl_role;
    public ImageView iv_role;
    public ImageView item_all;
    public TextView item_name;//角色名字
    public View ll_play;
    public AllViewHolder(View itemView) {
        super(itemView);
        ll_root = itemView.findViewById(R.id.ll_root);
        fl_role = itemView.findViewById(R.id.fl_role);
        iv_role = (ImageView) itemView.findViewById(R.id.iv_role);
        item_name = (TextView) itemView.findViewById(R.id.item_name);
        item_all = (ImageView) itemView.findViewById(R.id.item_all);
        ll_play = itemView.findViewById(R.id.ll_play);
    }
}
