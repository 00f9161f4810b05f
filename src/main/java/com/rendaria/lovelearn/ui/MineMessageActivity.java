/*
 * Paged list of ClassInfo items drawn by ClassInfoAdapter, using BaseListActivity.
 * onRefreshListview fetches a page through AppContext.gethyplsp, parses the response's list field
 * and passes it with its page size to loadLvData. Tapping an item opens its detail screen by its
 * gid, and the title bar's back button closes the screen.
 */
package com.rendaria.lovelearn.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.ClassInfoAdapter;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListActivity;
import net.ixvetor.app.bean.ResultList;

public class MineMessageActivity extends BaseListActivity<ClassInfo> implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		((TextView) findViewById(R.id.head_title)).setText(R.string.str_mine_message);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		initView();
		onRefresh();
	}

	@Override
	public BaseAdapter getAdapter(List<ClassInfo> data) {
		return new ClassInfoAdapter(this, data);
	}

	@Override
	public void onItemClick(int position, ClassInfo data) {
		UIHelper.showTinyDetailsActivty(this, 1, data.gid);
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		// The page number is sent as its decimal string.
		AppContext.getInstance().gethyplsp(new StringBuilder().append(mCurrentPage).toString(),
				new OperationResponseHandler(this, false) {

					@Override
					public void onSuccess(int code, String result) throws Exception {
						ResultList<ClassInfo> list = new ResultList<ClassInfo>();
						// Only the list field of the response is parsed.
						list.parse(JSON.parseObject(result).getString("list"), ClassInfo.class);
						loadLvData(list.getPageSize(), list);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						// A failed request is reported to the base list with page size -1 and no
						// data.
						loadLvData(-1, null);
					}
				});
	}

	@Override
	public boolean isIdEquals(ClassInfo e1, ClassInfo e2) {
		// Returning false means no two items are ever reported as the same.
		return false;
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
