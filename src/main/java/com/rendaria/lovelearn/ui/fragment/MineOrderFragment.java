/*
 * Shows the user's orders as a paged list. onRefreshListview asks OrderGet for one page, parses
 * the "list" field of the reply and hands the items and page size to the base list through
 * loadLvData. A failed request reports -1 with no data.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.OrderInfoAdapter;
import com.rendaria.lovelearn.bean.OrderInfo;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

// 用户订单
public class MineOrderFragment extends BaseListFragment<OrderInfo> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_pull_list_layout, null);
		return view;
	}

	/**
	 * Adds nothing of its own and leaves view setup to the base list fragment.
	 */
	@Override
	protected void initView(View v, Bundle bundle) {
		super.initView(v, bundle);
	}

	@Override
	public void onRefreshListview(int mCurrentPage) {
		// Only the page number is sent, as a string; which user's orders come back is left to
		// OrderGet.
		AppContext.getInstance().OrderGet(
				String.valueOf(mCurrentPage),
				new OperationResponseHandler(getActivity(), false) {
					@Override
					public void onSuccess(int code, String result)
							throws Exception {
						ResultList<OrderInfo> list = new ResultList<OrderInfo>();
						list.parse(JSON.parseObject(result).getString("list"),
								OrderInfo.class);
						// The parsed page size goes to the base list together with the items.
						loadLvData(list.getPageSize(), list);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						loadLvData(-1, null);
					}
				});
	}

	@Override
	public BaseAdapter getAdapter(List<OrderInfo> list) {
		return new OrderInfoAdapter(getActivity(), list);
	}

	@Override
	public boolean isIdEquals(OrderInfo e1, OrderInfo e2) {
		// Always false, so no two orders are treated as the same entry.
		return false;
	}

	@Override
	public String getPagename() {
		return "MineOrderFragment";
	}

}
