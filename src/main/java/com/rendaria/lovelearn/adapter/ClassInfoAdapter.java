/*
 * Binds ClassInfo items into the shared teacher/class row layout. Each row gets a name, an
 * introduction, two count fields and an icon, which the inherited image loader fetches from the
 * book image base URL.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.bean.URLs;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

public class ClassInfoAdapter extends CBaseAdapter<ClassInfo> implements
		LoveLearnSyncImg {

	public ClassInfoAdapter(Activity activity, List<ClassInfo> items) {
		super(activity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates the layout only when no view can be recycled. The looked-up children are cached
		// in the tag so later binds skip findViewById.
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
		ClassInfo item = listItems.get(position);

		viewHolder.item_name.setText(item.mcheng);
		viewHolder.item_content.setText(item.jshao);
		viewHolder.item_pay_count.setText(item.fwl);
		viewHolder.item_pay_collect.setText(item.sc);

		// The icon URL is the book image base plus the item's tupian path. An empty tupian leaves
		// just the base.
		String url = URLs.book_img_url + item.tupian;

		imageLoader.displayImage(url, viewHolder.item_icon, itemOptions);

		return convertView;
	}

	/**
	 * Static holder, so it keeps no reference to the adapter.
	 */
	static class ViewHolder {
		public ImageView item_icon;
		public TextView item_name;
		public TextView item_content;
		public TextView item_pay_count;
		public TextView item_pay_collect;
	}

}
