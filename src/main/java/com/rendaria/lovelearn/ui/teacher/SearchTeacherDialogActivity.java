/*
 * Looks up a single teacher by the account typed into the search box and offers to make that
 * teacher the user's own. Pressing the keyboard's search action sends the text to TAccountSel. The
 * reply replaces the contents of mData, which was handed to the list adapter, and the list is
 * redrawn. Confirming a row calls UserTeacherAdd, which adds or updates according to addTeaType,
 * posts RefreshTea, and then closes both SearchTeacherActivity and this screen.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.MineTeacher;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.home.HomeDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.AppManager;
import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.base.BaseFragmentActivity;

public class SearchTeacherDialogActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText tv_search;
	private ListView base_list;
	
	private BaseAdapter mAdapter;
	/**
	 * Read from the launching intent, 0 when absent. It picks add (0) or update (any other value)
	 * and the row button icon.
	 */
	private int addTeaType = 0;
	/**
	 * Created once and only changed in place; initView hands this same instance to the adapter.
	 */
	private List<MineTeacher> mData = new ArrayList<MineTeacher>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search_teacher);
		
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		
		addTeaType = getIntent().getIntExtra("addTeaType", 0);
		
		initView();
	}

	public void initView() {
		tv_search = (EditText) findViewById(R.id.tv_search);
		tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action triggers a lookup, and the text goes out as typed, empty
				// or not. Returning false lets the editor also run its default handling of the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onRefreshListview(tv_search.getText().toString());
				}
				return false;
			}
		});

		base_list = (ListView) findViewById(R.id.base_list);
		mAdapter = new MineTeacherAdapter();
		base_list.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void onRefreshListview(String account) {
		// Only onSuccess is overridden here, so a failed lookup leaves mData and the shown results
		// as they were.
		AppContext.getInstance().TAccountSel(account,new OperationResponseHandler(this, false) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				// The reply is the one teacher of that account, as AddTeacherFragment reads it.
				// Each search replaces the earlier results rather than appending to them.
				mData.clear();
				MineTeacher e = JSON.parseObject(result, MineTeacher.class);
				// The server's relative picture path gets the turl base.
				e.picture = AppContext.getInstance().getBaseURLs().turl + e.picture;
				mData.add(e);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void UserTeacherAdd(final String tgid) {
		// The branches differ only in the server call: addTeaType 0 uses UserTeacherAdd, and any
		// other value uses UserTeacherUP.
		if (addTeaType == 0) {
			AppContext.getInstance().UserTeacherAdd(tgid, new OperationResponseHandler(this, true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTea, tgid));
					// Closes the teacher list screen through AppManager before finishing itself,
					// so both search screens leave the back stack together.
					AppManager.getAppManager().finishActivity(SearchTeacherActivity.class);
					SearchTeacherDialogActivity.this.finish();
				}
			});
		} else {
			AppContext.getInstance().UserTeacherUP(tgid, new OperationResponseHandler(this, true) {
				@Override
				public void onSuccess(int code, String result) throws Exception {
					EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.RefreshTea, tgid));
					AppManager.getAppManager().finishActivity(SearchTeacherActivity.class);
					SearchTeacherDialogActivity.this.finish();
				}
			});
		}
	}
	
	// 列表数据适配器
	class MineTeacherAdapter extends CBaseAdapter<MineTeacher> implements LoveLearnSyncImg {

		public MineTeacherAdapter() {
			// Built over the activity's mData rather than a list passed in, so search results
			// reach the list by changing mData and calling notifyDataSetChanged.
			super(SearchTeacherDialogActivity.this, mData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(R.layout.listitem_search_teacher, null);
				viewHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_info = (TextView) convertView.findViewById(R.id.item_info);
				viewHolder.item_level = (TextView) convertView.findViewById(R.id.item_level);
				viewHolder.iv_add_tea = (ImageView) convertView.findViewById(R.id.iv_add_tea);
				viewHolder.tv_popularity = (TextView) convertView.findViewById(R.id.tv_popularity);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The row shows name, teaching years, popularity count and picture, and its icon
			// follows addTeaType as in the list screen.
			final MineTeacher e = listItems.get(position);
			viewHolder.item_name.setText(e.name);
			viewHolder.item_level.setText(String.format("普通教师  英语教学%s年", e.t_age));
			viewHolder.tv_popularity.setText(e.num);
			imageLoader.displayImage(e.picture, viewHolder.item_icon, itemOptions);
			if (addTeaType == 0) {
				viewHolder.iv_add_tea.setImageResource(R.drawable.ic_tea_add);
			} else {
				viewHolder.iv_add_tea.setImageResource(R.drawable.ic_tea_set_default);
			}
			// Set again on every bind, so a recycled row confirms the teacher of its current
			// position.
			viewHolder.iv_add_tea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final HomeDialogFragment f = HomeDialogFragment.newInstance(R.drawable.ic_home_build_dialog, "确认设置默认老师？");
					f.setOnHomeDialogListener(new HomeDialogFragment.OnHomeDialogListener() {
						@Override
						public void onClose() {
							f.dismiss();
						}

						@Override
						public void onConfirm() {
							UserTeacherAdd(e.gid);
						}
					});
					f.show(getSupportFragmentManager(), "HomeDialogFragment");
				}
			});
			return convertView;
		}

		class ViewHolder {
			public ImageView item_icon;
			public TextView item_name;
			public TextView item_info;
			public TextView item_level;
			public ImageView iv_add_tea;
			public TextView tv_popularity;
		}
	}
}
