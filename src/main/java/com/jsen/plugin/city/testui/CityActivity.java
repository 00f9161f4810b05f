/*
 * Loads every area of china.json once in onCreate, then shows one level at a time by filtering
 * that array into mShown (the area objects) and mNames (their labels, the ArrayAdapter's backing
 * list). mProvince is the only state telling which level is shown: clicks, back presses and show
 * all read or set it.
 */
package com.jsen.plugin.city.testui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A city picker: the list R.id.city_list in the subclass's layout (getCityView) shows the
 * provinces, a tap on one shows its cities, a tap on a city hands its name to OnCityItem. Back
 * from the cities returns to the provinces.
 * <p>
 * Data: assets/china.json, a flat array of areas
 * [{"code":"330100","sheng":"33","di":"01","level":"2","name":"杭州市"},...]: level "1" are the
 * provinces, level "2" the cities, each under the province with the same "sheng".
 */
public abstract class CityActivity extends Activity {

	private ListView mCityList;
	private ArrayAdapter<String> mAdapter;
	private final List<String> mNames = new ArrayList<String>();
	/** Every area of china.json. */
	private JSONArray mAreas = new JSONArray();
	/** The areas shown: the provinces, or the cities of one province. */
	private final List<JSONObject> mShown = new ArrayList<JSONObject>();
	/** The province whose cities are shown, or null while the provinces are shown. */
	private JSONObject mProvince;

	/**
	 * The layout of the screen; it holds the ListView R.id.city_list.
	 */
	public abstract int getCityView();

	/**
	 * The city the user picked.
	 */
	public abstract void OnCityItem(String city);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getCityView());
		mCityList = (ListView) findViewById(R.id.city_list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		mCityList.setAdapter(mAdapter);
		mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mShown and mNames are filled side by side in show, so a position picks the same
				// area in both.
				if (mProvince == null) {
					showCities(mShown.get(position));
				} else {
					OnCityItem(mNames.get(position));
				}
			}
		});
		mAreas = readAreas();
		showProvinces();
	}

	@Override
	public void onBackPressed() {
		// Back walks up one level from the cities before it leaves the screen.
		if (mProvince != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}

	private void showProvinces() {
		mProvince = null;
		show(null);
	}

	private void showCities(JSONObject province) {
		mProvince = province;
		show(province.getString("sheng"));
	}

	/**
	 * Lists the provinces (sheng null) or the cities of the province sheng.
	 */
	private void show(String sheng) {
		mShown.clear();
		mNames.clear();
		// Every level change scans all areas once. An area with no level or sheng is never wanted,
		// since equals is called on the literal or on the non-null sheng.
		for (int i = 0; i < mAreas.size(); i++) {
			JSONObject area = mAreas.getJSONObject(i);
			boolean wanted = sheng == null ? "1".equals(area.getString("level"))
					: "2".equals(area.getString("level")) && sheng.equals(area.getString("sheng"));
			if (wanted) {
				mShown.add(area);
				mNames.add(area.getString("name"));
			}
		}
		// The adapter was built on mNames itself, so notifying is enough to redraw; the list then
		// jumps back to its top.
		mAdapter.notifyDataSetChanged();
		mCityList.setSelection(0);
	}

	private JSONArray readAreas() {
		try {
			InputStream in = getAssets().open("china.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the asset, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = JSON.parseArray(new String(out.toByteArray(), "UTF-8"));
			return array != null ? array : new JSONArray();
		} catch (Exception e) {
			return new JSONArray();
		}
	}
}
