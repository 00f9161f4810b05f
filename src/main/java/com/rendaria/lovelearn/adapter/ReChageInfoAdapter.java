/*
 * Binds RechargeInfo records to rows that show a coloured spend line, a remark, a date and a
 * balance. The spend amount is highlighted with spans whose offsets come from the fixed Chinese
 * prefix and suffix around it.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.RechargeInfo;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

public class ReChageInfoAdapter extends CBaseAdapter<RechargeInfo> implements
		LoveLearnSyncImg {

	public ReChageInfoAdapter(Activity activity, List<RechargeInfo> items) {
		super(activity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(
					R.layout.listview_rechage_layout, null);
			viewHolder.item_rmb = (TextView) convertView
					.findViewById(R.id.item_rmb);
			viewHolder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			viewHolder.item_num = (TextView) convertView
					.findViewById(R.id.item_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RechargeInfo item = listItems.get(position);

		// The text is a 2-char prefix, then the amount, then a 3-char suffix. For rechargermb "50"
		// the text is 7 chars long, and the spans cover [0,2) grey, [2,4) orange and [4,7) grey.
		// The offsets depend on the prefix and suffix lengths, so changing either literal means
		// updating them.
		if (!TextUtils.isEmpty(item.rechargermb)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(
					"消费" + item.rechargermb + "学习豆");
			builder.setSpan(new ForegroundColorSpan(0xFF333333), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xFFF08207), 2,
					item.rechargermb.length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xFF333333),
					item.rechargermb.length() + 2, item.rechargermb.length() + 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.item_num.setText(builder);
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder(
					"消费0学习豆");
			builder.setSpan(new ForegroundColorSpan(0xFF333333), 0, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xFFF08207), 2, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(0xFF333333), 3, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.item_num.setText(builder);
		}
		viewHolder.item_name.setText(item.remark);

		// Keeps only the text before the first space, such as the date part of a date-time. The
		// trimmed value is written back into the item. Later rebinds split it again, and the
		// result is unchanged because no space remains.
		if (!TextUtils.isEmpty(item.rechargeTime)) {
			String[] split = item.rechargeTime.split(" ");
			item.rechargeTime = split[0];
		}
		viewHolder.item_time.setText(item.rechargeTime);

		// The balance is concatenated as-is, with no empty check.
		viewHolder.item_rmb.setText("余额：" + item.newrmb + "学习豆");

		return convertView;
	}

	static class ViewHolder {
		public TextView item_rmb;
		public TextView item_name;
		public TextView item_time;
		public TextView item_num;
	}

}
