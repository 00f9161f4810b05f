/*
 * Shows TeacherInfo entries in the teacher/class row layout. Each row gets the account name, an
 * introduction and an icon whose URL is built from a caller-supplied base path. Both count fields
 * are hidden for every row.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.TeacherInfo;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

public class TeacherInfoAdapter extends CBaseAdapter<TeacherInfo> implements
		LoveLearnSyncImg {

	public TeacherInfoAdapter(Activity activity, List<TeacherInfo> items) {
		super(activity, items);
	}

	/**
	 * Call this before the list draws. Until then teacherPath is null, and the string
	 * concatenation in getView yields a URL starting with "null".
	 */
	public void setTeacherPath(String teacherPath) {
		this.teacherPath = teacherPath;
	}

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
		TeacherInfo item = listItems.get(position);

		// The account field zhanghao is used as the row title.
		viewHolder.item_name.setText(item.zhanghao);
		viewHolder.item_content.setText(item.jshao);
		// INVISIBLE rather than GONE keeps the fields' space, so rows line up with other lists
		// using this layout.
		viewHolder.item_pay_count.setVisibility(View.INVISIBLE);
		viewHolder.item_pay_collect.setVisibility(View.INVISIBLE);

		// The URL is the base path plus tupian, with no separator added between them.
		String url = teacherPath + item.tupian;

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

	/**
	 * Base URL prefix for teacher icons, set through setTeacherPath.
	 */
	private String teacherPath;

}
