/*
 * Shows the user's collected items of one type as a paged list. Each page comes from
 * getcollectlist and is handed to the base list through loadLvData, and a tap opens one of two
 * detail screens chosen by the item's lx field. The type comes from the arguments set by
 * newInstance.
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
import com.rendaria.lovelearn.adapter.HistoryInfoAdapter;
import com.rendaria.lovelearn.bean.HistoryInfo;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

//我的收藏
public class MineHistoryFragment extends BaseListFragment<HistoryInfo> {
	private BaseAdapter mInfofAdapter;
	private String type;

	/**
	 * The type goes into the arguments bundle, which Android restores when it recreates the
	 * fragment, so onCreate can read it again.
	 */
	public static MineHistoryFragment newInstance(String type) {
		MineHistoryFragment f = new MineHistoryFragment();
		Bundle b = new Bundle();
		b.putString("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments, type stays null and is passed to getcollectlist unchanged.
			type = bundle.getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_pull_list_layout, null);
		return view;
	}

	/*
	 * 刷新纪录
	 */
	@Override
	public void onRefreshListview(int mCurrentPage) {

		// Asks for the collection page mCurrentPage of the current type, with the page number sent
		// as a string.
		AppContext
				.getInstance()
				.getcollectlist(
						type,
						String.valueOf(mCurrentPage),
						new OperationResponseHandler(getActivity(), false) {
							@Override
							public void onSuccess(int code, String result)
									throws Exception {
								ResultList<HistoryInfo> list = new ResultList<HistoryInfo>();
								// Only the reply's "list" field is parsed into HistoryInfo items;
								// its page size goes to loadLvData along with the items.
								list.parse(JSON.parseObject(result).getString(
										"list"), HistoryInfo.class);
								loadLvData(list.getPageSize(), list);
							}

							@Override
							public void onFailure(int code, String errorMessage) {
								// A failed request is reported to the list as page size -1 with no
								// data.
								loadLvData(-1, null);
							}
						});
	}

	@Override
	public void onItemClick(int position, HistoryInfo data) {
		// An lx of 1 opens the tiny details screen with 0 and lygid; any other value opens teacher
		// class details with lygid, jshao and tupian.
		if(data.lx == 1){
			UIHelper.showTinyDetailsActivty(this, 0, data.lygid);
		}else{
			UIHelper.showTeacherClassDetailsActivty(this, data.lygid,
					data.jshao, data.tupian);
		}
		
	}

	@Override
	public BaseAdapter getAdapter(List<HistoryInfo> list) {
		mInfofAdapter = new HistoryInfoAdapter(getActivity(), list);
		return mInfofAdapter;
	}

	@Override
	public boolean isIdEquals(HistoryInfo e1, HistoryInfo e2) {
		// Returns false for every pair, so no two items ever count as the same entry.
		return false;
	}

	@Override
	public String getPagename() {
		return "MineHistoryFragment";
	}

}
