/*
 * Lists the provinces read from the bundled area table and starts the city screen for the tapped
 * one, passing its province code (getSheng) and its name. The static instance lets a later screen
 * in the chain close this one through finishUs. readAreas and AreaAdapter are shared with
 * ProvinceCityActivity, which filters the same table by level and province.
 */
package com.rendaria.lovelearn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.PrivinceBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 省份: the provinces (level "1") of assets/china.json. A province opens its cities in
 * ProvinceCityActivity; the chosen district closes the whole chain through finishUs.
 */
public class ProvinceActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy; while no province screen is alive it is null and
	 * finishUs does nothing.
	 */
	private static ProvinceActivity instance;

	private List<PrivinceBean> mListData = new ArrayList<PrivinceBean>();

	public static void finishUs() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_province_list);
		((TextView) findViewById(R.id.head_title)).setText(R.string.app2_province);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		findViewById(R.id.txt_title).setVisibility(View.GONE);

		// The whole table is parsed on every create and filtered here; an unreadable asset gives
		// an empty list and so an empty screen.
		for (PrivinceBean bean : readAreas(this)) {
			if ("1".equals(bean.getLevel())) {
				mListData.add(bean);
			}
		}
		ListView base_list = (ListView) findViewById(R.id.base_list);
		base_list.setAdapter(new AreaAdapter(this, mListData));
		base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mListData directly because the adapter shows that same list in
				// the same order.
				PrivinceBean bean = mListData.get(position);
				Intent intent = new Intent(ProvinceActivity.this, ProvinceCityActivity.class);
				intent.putExtra("Province", bean.getSheng());
				intent.putExtra("Name", bean.getName());
				startActivity(intent);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer ProvinceActivity may already have taken the slot, so only a reference to this
		// instance is cleared.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * All areas of assets/china.json (a JSON array of PrivinceBean); empty when it cannot be read.
	 */
	static List<PrivinceBean> readAreas(Context context) {
		// JSON treats line breaks as whitespace, so joining the lines without them keeps the text
		// parseable.
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("china.json"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			// A read or parse failure is caught below and falls through to the empty list.
			return JSON.parseArray(sb.toString(), PrivinceBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<PrivinceBean>();
	}

	/**
	 * One row (item_privince) per area name.
	 */
	static class AreaAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<PrivinceBean> mList;

		AreaAdapter(Context context, List<PrivinceBean> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the click handlers look items up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and only the title text is rewritten.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_privince, parent, false);
			}
			((TextView) convertView.findViewById(R.id.ItemTitle)).setText(mList.get(position).getName());
			return convertView;
		}
	}
}
