/*
 * Pages through a class video list filtered by school, grade and class type. isTinyOrEx chooses
 * the source: 0 calls getweikevideolist and any other value calls getyoukevideolist. Both sources
 * answer with a JSON object whose "list" field is parsed into ClassInfo rows and handed to
 * loadLvData. A failed request passes -1 and null instead. A tapped row opens the detail screen
 * with the same isTinyOrEx and the row's gid.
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
import com.rendaria.lovelearn.adapter.ClassInfoAdapter;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.common.UIHelper;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

public class TinyClassFragment extends BaseListFragment<ClassInfo> {

	private String schoolType;
	private String gradeType;
	private String classType;
	private BaseAdapter mInfofAdapter;
	/**
	 * 0 selects getweikevideolist and any other value selects getyoukevideolist. The same value is
	 * forwarded to the detail screen.
	 */
	private int isTinyOrEx;
	
	public static TinyClassFragment newInstance(int isTinyOrEx,String schoolType,String gradeType,String classType){
		TinyClassFragment f = new TinyClassFragment();
		Bundle b = new Bundle();
		b.putString("schoolType", schoolType);
		b.putString("gradeType", gradeType);
		b.putString("classType", classType);
		b.putInt("isTinyOrEx", isTinyOrEx);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			schoolType = bundle.getString("schoolType");
			gradeType = bundle.getString("gradeType");
			classType = bundle.getString("classType");
			// Defaults to 0 when the key is absent, which picks getweikevideolist.
			isTinyOrEx = bundle.getInt("isTinyOrEx", 0);
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.base_pull_list_layout, null);
        return view;        
	}
	
	@Override
	public void onRefreshListview(final int mCurrentPage) {
		// Both branches parse the response the same way and differ only in the AppContext method
		// they call.
		if(isTinyOrEx == 0){
			AppContext.getInstance().getweikevideolist(schoolType, gradeType, classType, mCurrentPage + "",
					new OperationResponseHandler(getActivity(), false) {
						@Override
						public void onSuccess(int code, String result)throws Exception {
							ResultList<ClassInfo> list = new ResultList<ClassInfo>();
							// Only the "list" field of the response object is parsed into rows.
							list.parse(JSON.parseObject(result).getString("list"), ClassInfo.class);
							loadLvData(list.getPageSize(), list);
						}
						
						@Override
						public void onFailure(int code, String errorMessage) {
							loadLvData(-1, null);
						}
					});
		}else{
			AppContext.getInstance().getyoukevideolist(schoolType, gradeType, classType, mCurrentPage + "",
					new OperationResponseHandler(getActivity(), false) {
						@Override
						public void onSuccess(int code, String result)throws Exception {
							ResultList<ClassInfo> list = new ResultList<ClassInfo>();
							list.parse(JSON.parseObject(result).getString("list"), ClassInfo.class);
							loadLvData(list.getPageSize(), list);
						}
						
						@Override
						public void onFailure(int code, String errorMessage) {
							loadLvData(-1, null);
						}
					});
		}
		
	}

	@Override
	public BaseAdapter getAdapter(List<ClassInfo> list) {
		mInfofAdapter = new ClassInfoAdapter(getActivity(), list);
		return mInfofAdapter;
	}

	@Override
	public void onItemClick(int position, ClassInfo data) {
		// isTinyOrEx is passed on so the detail screen matches the list the row came from.
		UIHelper.showTinyDetailsActivty(
				TinyClassFragment.this, isTinyOrEx,data.gid);
	}

	@Override
	public boolean isIdEquals(ClassInfo e1, ClassInfo e2) {
		// Always false, so no two rows are treated as the same item.
		return false;
	}
	
	
	@Override
	public String getPagename() {
		return "TinyClassFragment";
	}
}
