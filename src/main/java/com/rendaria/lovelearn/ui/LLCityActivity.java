/*
 * City picker based on the plugin's CityActivity. It supplies its own layout, sets the title and
 * back button, and when a city is chosen posts it as a CityInfo AppActionEvent on the default
 * EventBus before closing.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jsen.plugin.city.testui.CityActivity;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;

import de.greenrobot.event.EventBus;

public class LLCityActivity extends CityActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.head_title)).setText(R.string.str_city);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
	}

	@Override
	public int getCityView() {
		return R.layout.activity_city;
	}

	@Override
	public void OnCityItem(String city) {
		// Subscribers get the city before this screen finishes.
		EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.CityInfo,city));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;

		default:
			break;
		}
	}
}
