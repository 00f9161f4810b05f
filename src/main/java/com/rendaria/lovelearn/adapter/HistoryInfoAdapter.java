/*
 * Binds HistoryInfo entries into the teacher/class row layout. The fourth text field is always
 * hidden. The icon's base URL depends on the entry's lx value, so mixed entry types can sit in one
 * list.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.HistoryInfo;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

public class HistoryInfoAdapter extends CBaseAdapter<HistoryInfo> implements
		LoveLearnSyncImg {

	public HistoryInfoAdapter(Activity activity, List<HistoryInfo> items) {
		super(activity, items);
	}

	/**
	 * Views are inflated once per row and reused through the tag holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(
					R.layout.listview_teacher_class_layout, null);
			viewHolder.item_icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			viewHolder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.item_content = (TextView) convertView
					.findViewById(R.id.item_content);
			viewHolder.item_pay_count = (TextView) convertView
					.findViewById(R.id.item_pay_count);
			viewHolder.item_pay_collect = (TextView) convertView
					.findViewById(R.id.item_pay_collect);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HistoryInfo item = listItems.get(position);

		viewHolder.item_name.setText(item.mcheng);
		viewHolder.item_content.setText(item.jshao);
		viewHolder.item_pay_count.setText(item.fwl);
		// Every row hides this field with GONE, so recycled rows never need it shown again.
		viewHolder.item_pay_collect.setVisibility(View.GONE);

		String url = URLs.book_img_url + item.tupian;
		// When lx is 2, the teacher image base is used in place of the book image base. Any other
		// lx value keeps the book base.
		if (item.lx == 2) {
			url = URLs.book_tea_img_url + item.tupian;
		}

		imageLoader.displayImage(url, viewHolder.item_icon, itemOptions);

		return convertView;
	}

	static class ViewHolder {
		public ImageView item_icon;
		public TextView item_name;
		public TextView item_content;
		public TextView item_pay_count;
		public TextView item_pay_collect;
	}

}
