/*
 * Second step of the area chain. It keeps the province code and display name from its intent,
 * shows the level "2" rows of the shared area table that belong to that province, and forwards the
 * tapped city's code (getDi) to the district screen with both codes and the combined name. Like
 * ProvinceActivity, it keeps a static instance so the final choice can close it through finishUs.
 */
package com.rendaria.lovelearn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.PrivinceBean;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 城市: the cities (level "2") of the province in the "Province" extra (its code). A city opens
 * its districts in ProvinceAreaActivity with the province and city codes and the name so far.
 */
public class ProvinceCityActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static ProvinceCityActivity instance;

	private String Province = "";
	private String Name = "";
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
		Province = getIntent().getStringExtra("Province");
		Name = getIntent().getStringExtra("Name");

		((TextView) findViewById(R.id.head_title)).setText(R.string.str_city);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setVisibility(View.VISIBLE);
		// Prefixing "" shows the text "null" when the "Name" extra is missing, instead of passing
		// null to setText.
		txt_title.setText("" + Name);

		for (PrivinceBean bean : ProvinceActivity.readAreas(this)) {
			// TextUtils.equals treats two nulls as equal, so a missing "Province" extra matches
			// only rows that have no province code.
			if ("2".equals(bean.getLevel()) && TextUtils.equals(bean.getSheng(), Province)) {
				mListData.add(bean);
			}
		}
		ListView base_list = (ListView) findViewById(R.id.base_list);
		base_list.setAdapter(new ProvinceActivity.AreaAdapter(this, mListData));
		base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrivinceBean bean = mListData.get(position);
				Intent intent = new Intent(ProvinceCityActivity.this, ProvinceAreaActivity.class);
				intent.putExtra("Province", Province);
				intent.putExtra("City", bean.getDi());
				// The district screen shows this name and puts the district's after it.
				intent.putExtra("Name", Name + "  " + bean.getName());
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
		// Only this instance's own reference is cleared, so a newer city screen that took the slot
		// stays reachable.
		if (instance == this) {
			instance = null;
		}
	}
}
