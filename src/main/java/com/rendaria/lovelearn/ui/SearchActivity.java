/*
 * Runs a keyword search for lessons on demand, from either the keyboard's search action or the
 * search button, and shows the results through ClassInfoAdapter. Each search replaces the whole
 * result list. Tapping a result maps searchType to the 1 or 0 kind that showTinyDetailsActivty
 * takes and passes the lesson's gid.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.ClassInfoAdapter;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 视频搜索: the video lessons whose names hold the typed words (searchvideolist), of the kind in
 * the "searchType" extra ("1" 优课, else 微课). A found lesson opens its details.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Read from the intent once; the same value goes to both the search request and the details
	 * screen.
	 */
	private String searchType;
	private EditText edit_search;
	private List<ClassInfo> mListData = new ArrayList<ClassInfo>();
	private ClassInfoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchType = getIntent().getStringExtra("searchType");

		findViewById(R.id.action_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. Other editor actions return false, so their
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		ListView base_list = (ListView) findViewById(R.id.base_list);
		mAdapter = new ClassInfoAdapter(this, mListData);
		base_list.setAdapter(mAdapter);
		base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any searchType other than "1", including a missing one, opens the details with
				// kind 0.
				UIHelper.showTinyDetailsActivty(SearchActivity.this,
						"1".equals(searchType) ? 1 : 0, mListData.get(position).gid);
			}
		});
	}

	private void search() {
		// Surrounding spaces are dropped; an empty keyword is still sent.
		String keyword = edit_search.getText().toString().trim();
		// The third argument is fixed at "1" for every search.
		AppContext.getInstance().searchvideolist(searchType + "", keyword, "1",
				new OperationResponseHandler(this, true) {
					@Override
					public void onSuccess(int code, String result) throws Exception {
						// The old results are cleared first, so each reply fully replaces the list
						// rather than adding to it.
						mListData.clear();
						mListData.addAll(JSON.parseArray(JSON.parseObject(result).getString("list"), ClassInfo.class));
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
		case R.id.tv_search:
			search();
			break;
		}
	}
}
