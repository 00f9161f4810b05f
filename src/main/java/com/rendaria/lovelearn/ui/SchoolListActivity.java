/*
 * Fetches the schools for an area code through AppContext.SchoolGet and lists them by name.
 * Tapping one posts an AppActionEvent on the default EventBus with the school's name and gid, then
 * closes the screen, so the choice reaches whichever subscriber listens for it. The list starts
 * empty and is filled only when the request succeeds.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 学校: the schools of the area in the "Code" extra (SchoolGet), under the area name of the
 * "Name" extra. The chosen school goes back as AppActionEvent(SchoolInfo, name, gid).
 */
public class SchoolListActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * One school of the SchoolGet reply {"list":[{"gid":..,"name":..}]}.
	 */
	public static class School {
		public String gid;
		public String name;
	}

	/**
	 * Backs mAdapter. It is refilled in place so the adapter keeps working on the same list
	 * instance.
	 */
	private List<School> mListData = new ArrayList<School>();
	private ArrayAdapter<School> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province_list);
		String name = getIntent().getStringExtra("Name");
		String code = getIntent().getStringExtra("Code");

		((TextView) findViewById(R.id.head_title)).setText(R.string.app2_school);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText("" + name);

		ListView base_list = (ListView) findViewById(R.id.base_list);
		// ArrayAdapter would otherwise show School.toString(); the override writes the name into
		// the same TextView after the base class has bound the row.
		mAdapter = new ArrayAdapter<School>(this, R.layout.item_privince, R.id.ItemTitle, mListData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.ItemTitle)).setText(getItem(position).name);
				return view;
			}
		};
		base_list.setAdapter(mAdapter);
		base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mListData, the list the adapter shows.
				School school = mListData.get(position);
				EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.SchoolInfo, school.name, school.gid));
				finish();
			}
		});

		AppContext.getInstance().SchoolGet(code, new OperationResponseHandler(this, true) {
			@Override
			public void onSuccess(int code, String result) throws Exception {
				// Clearing before adding keeps a repeated reply from duplicating rows.
				mListData.clear();
				// The "list" field is read out as a string and parsed again as an array of School.
				mListData.addAll(JSON.parseArray(JSON.parseObject(result).getString("list"), School.class));
				mAdapter.notifyDataSetChanged();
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
}
