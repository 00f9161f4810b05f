/*
 * Fills one list row per order from listItems and reuses recycled rows through a ViewHolder stored
 * in the row's tag. Each row shows the name, the order number, an amount labelled by pay type, the
 * time and a paid or unpaid status.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.OrderInfo;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

/**
 * The user's orders: what was bought, the order number, the amount, the time and whether it
 * was paid.
 */
public class OrderInfoAdapter extends CBaseAdapter<OrderInfo> {

	public OrderInfoAdapter(Activity activity, List<OrderInfo> items) {
		super(activity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its five text views are looked up once; a recycled row skips
		// findViewById by reading its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listview_order_layout,
					null);
			viewHolder.item_name = (TextView) convertView
					.findViewById(R.id.item_name);
			viewHolder.item_order_no = (TextView) convertView
					.findViewById(R.id.item_order_no);
			viewHolder.item_amount = (TextView) convertView
					.findViewById(R.id.item_amount);
			viewHolder.item_time = (TextView) convertView
					.findViewById(R.id.item_time);
			viewHolder.item_status = (TextView) convertView
					.findViewById(R.id.item_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every call, since a recycled row still shows the previous order's
		// text.
		OrderInfo item = listItems.get(position);
		viewHolder.item_name.setText(item.name);
		// The literal is a label placed before the order number.
		viewHolder.item_order_no.setText("订单号：" + item.order_no);
		// pay_amount is what was paid (amount is the quantity): beans for a unit or book bought
		// with beans, yuan for a recharge order.
		viewHolder.item_amount.setText("学习豆".equals(item.pay_type) ? item.pay_amount + "学习豆" : "¥" + item.pay_amount);
		viewHolder.item_time.setText(item.addtime);
		// pay_status 1 marks a paid order; a missing status counts as unpaid.
		boolean paid = item.pay_status != null && item.pay_status == 1;
		viewHolder.item_status.setText(paid ? "已支付" : "未支付");
		// Setting the selected state lets a state-list background or text colour in the layout
		// tell paid rows apart. It must be set both ways, because a recycled row keeps the state
		// of the order it showed before.
		viewHolder.item_status.setSelected(paid);
		return convertView;
	}

	/**
	 * Holds the row's text views, so a recycled row is bound without looking them up again.
	 */
	static class ViewHolder {
		public TextView item_name;
		public TextView item_order_no;
		public TextView item_amount;
		public TextView item_time;
		public TextView item_status;
	}
}
