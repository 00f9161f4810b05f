/*
 * Screen that lists the user's dialog entries, loaded once from the server when the activity is
 * created. Each row shows the user name, the dialog name, how many people finished it and a
 * picture. Tapping a row opens everyone's dubbing for that dialog with an empty explain. Row
 * height is fixed at a third of the screen width.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.EngCorner;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseFragmentActivity;

@SuppressLint("InflateParams")
public class EnglishCornerActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Starts empty and is handed to the adapter; the load callback appends to it.
	 */
	private List<EngCorner> mData = new ArrayList<EngCorner>();
	private ListView base_list;
	private BaseAdapter mInfofAdapter;
	private int itemHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_english_corner);
		( (TextView) findViewById(R.id.head_title)).setText("英语角");
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView();
	}

	private void initView() {
		// Example: on a screen 1080 px wide, each row is 360 px tall.
		itemHeight = AppContext.getInstance().getScreenWidth() / 3;
		base_list = (ListView) findViewById(R.id.base_list);
		mInfofAdapter = new ComAdapter(mData);
		base_list.setAdapter(mInfofAdapter);
		AppContext.getInstance().UserDialogGet(new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				// New results are appended rather than replacing the list, and then the adapter is
				// told to redraw.
				mData.addAll(JSON.parseArray(result, EngCorner.class));
				mInfofAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		}
	}
	
	public class ComAdapter extends CBaseAdapter<EngCorner> implements LoveLearnSyncImg {

		public ComAdapter(List<EngCorner> mData) {
			super(EnglishCornerActivity.this, mData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				// A new row view is inflated only when there is no recycled one, and its child
				// views are looked up once and stored in the tag.
				convertView = listContainer.inflate(R.layout.listview_english_corner_layout, null);

				viewHolder.fl_root = convertView.findViewById(R.id.fl_root);
				viewHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
				viewHolder.tv_a_name = (TextView) convertView.findViewById(R.id.tv_a_name);
				viewHolder.tv_u_name = (TextView) convertView.findViewById(R.id.tv_u_name);
				viewHolder.tv_f_count = (TextView) convertView.findViewById(R.id.tv_f_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final EngCorner e = listItems.get(position);
			viewHolder.tv_u_name.setText(e.name);
			// When an entry has no dialog, only the user name is set on the row and no click
			// listener is attached.
			if(e.getDialog() != null){
				viewHolder.tv_a_name.setText(e.getDialog().name);
				// Example: a dubok of 12 shows as "12人完成".
				viewHolder.tv_f_count.setText(String.format("%s人完成", e.getDialog().dubok));
				ImageLoader.getInstance().displayImage(e.getDialog().picture, viewHolder.item_icon, itemOptions);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog's gid and name are passed, with an empty string in place of
						// the explain text.
						UIHelper.showEveryDubActivity(EnglishCornerActivity.this, e.getDialog().gid, e.getDialog().name, "");
					}
				});
			}

			// The existing layout params are changed in place so that every row, recycled or new,
			// gets the same height.
			viewHolder.fl_root.getLayoutParams().height = itemHeight;
			return convertView;
		}

		// 优化性能
		class ViewHolder {
			public View fl_root;
			public ImageView item_icon;
			public TextView tv_a_name;
			public TextView tv_u_name;
			public TextView tv_f_count;
		}

	}

}
