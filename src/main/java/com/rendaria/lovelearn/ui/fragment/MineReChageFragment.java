/*
 * Shows a pull-to-refresh list of RechargeInfo records. BaseListFragment calls onRefreshListview,
 * which requests the list from AppContext.getRechargeList. The response handler parses the result
 * into a ResultList and passes it to loadLvData, or passes -1 and null when the request fails.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.ReChageInfoAdapter;
import com.rendaria.lovelearn.bean.RechargeInfo;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

public class MineReChageFragment extends BaseListFragment<RechargeInfo>{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_pull_list_layout, null);
        return view;
    }
	
	@Override
	public void onRefreshListview(final int mCurrentPage) {
		AppContext.getInstance().getRechargeList(
				new OperationResponseHandler(getActivity(), false) {
					@Override
					public void onSuccess(int code, String result)throws Exception {
						ResultList<RechargeInfo> list = new ResultList<RechargeInfo>();
						// The whole response body is parsed as the list, unlike the other
						// fragments here, which first pull out a "list" field.
						list.parse(result, RechargeInfo.class);
						loadLvData(list.getPageSize(), list);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						// Passing -1 with a null list is how every fragment here reports a failed
						// load to the base class.
						loadLvData(-1, null);
					}
				});
	}

	@Override
	public BaseAdapter getAdapter(List<RechargeInfo> list) {
		return new ReChageInfoAdapter(getActivity(), list);
	}

	@Override
	public boolean isIdEquals(RechargeInfo e1, RechargeInfo e2) {
		// Always false, so no two records are ever treated as the same item.
		return false;
	}

	@Override
	public String getPagename() {
		return "MineReChageFragment";
	}
}
