/*
 * Caches the four child views of one footer row, looked up once by id when the holder is built, so
 * each bind in the footer's adapter reuses them instead of searching the row again.
 */
package com.rendaria.lovelearn.ui.dub.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

public class AllViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv_role;
    public TextView item_name;
    public View ll_root;
    public ImageView item_all;


    public AllViewHolder(View itemView) {
        super(itemView);
        // Kept as a plain View because the footer only toggles its selected state and click
        // listener.
        ll_root = itemView.findViewById(R.id.ll_root);
        iv_role = (ImageView) itemView.findViewById(R.id.iv_role);
        item_name = (TextView) itemView.findViewById(R.id.item_name);
        item_all = (ImageView) itemView.findViewById(R.id.item_all);
    }
}
