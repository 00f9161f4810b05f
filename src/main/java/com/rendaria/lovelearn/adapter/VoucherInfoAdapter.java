/*
 * Binds VoucherInfo cards, each showing a price, a name and a card number. A row is marked
 * selected when its status zt or its kind yhqlx, compared with the constructor's type, rules it
 * out. The button text is reset and then changed per status, which keeps recycled rows correct.
 */
package com.rendaria.lovelearn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.VoucherInfo;

import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;

public class VoucherInfoAdapter extends CBaseAdapter<VoucherInfo> {

	public VoucherInfoAdapter(Activity activity, int type,
			List<VoucherInfo> items) {
		super(activity, items);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.listitem_voucher, null);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.btn_user = (TextView) convertView
					.findViewById(R.id.btn_user);
			// Captures the layout's default button text once per inflated view. This lets each
			// bind restore it after a status of 1 or 3 has overwritten it.
			viewHolder.btn_label = viewHolder.btn_user.getText();
			viewHolder.ll_root = (LinearLayout) convertView
					.findViewById(R.id.ll_root);
			viewHolder.tv_nur = (TextView) convertView.findViewById(R.id.tv_nur);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VoucherInfo item = listItems.get(position);

		// Kind 7 shows no price. Every other kind shows "￥" plus jiage.
		if(item.yhqlx == 7){
			viewHolder.tv_price.setText("");
		}else {
			viewHolder.tv_price.setText("￥" + item.jiage);
		}
		
		viewHolder.tv_name.setText(item.mcheng);

		// Selection is reset first because rows are recycled.
		viewHolder.ll_root.setSelected(false);
		viewHolder.tv_nur.setText("学习卡号：" + item.quanhao);

		// && binds tighter than ||, so this reads zt==1 || zt==3 || ((yhqlx!=type && yhqlx!=0) &&
		// yhqlx!=7). For example, with type 2 and zt 0, yhqlx 5 is selected, while yhqlx 0, 2 or 7
		// is not.
		if (item.zt == 1 || item.zt == 3 || (item.yhqlx != type && item.yhqlx != 0) && item.yhqlx != 7) {
			viewHolder.ll_root.setSelected(true);
		}
		// Visibility and label are restored before the switch because a recycled row may have
		// hidden the button or changed its text.
		viewHolder.btn_user.setVisibility(View.VISIBLE);
		viewHolder.btn_user.setText(viewHolder.btn_label);
		// Status 2 hides the button. Statuses other than 1, 2 and 3 keep the default label.
		switch (item.zt) {
		case 1:
			viewHolder.btn_user.setText("已使用");
			break;
		case 2:
			viewHolder.btn_user.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.btn_user.setText("已失效");
			break;
		default:
			break;
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_nur;
		public TextView tv_price;
		public TextView tv_name;
		public TextView btn_user;
		public CharSequence btn_label;
		public LinearLayout ll_root;
	}

	/**
	 * The voucher kind this list is for, used in the selection test.
	 */
	private int type;

}
