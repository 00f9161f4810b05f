/*
 * Pages through the teacher list that getlectureroomteacherlist returns for one class type. A
 * tapped teacher opens its detail screen and is written to the local history table. Each response
 * carries a "list" array and a "tupianurl" string, and the string is handed to the adapter as the
 * image path before the rows are loaded. mInfofAdapter is created in getAdapter and must exist
 * when a response arrives.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.TeacherInfoAdapter;
import com.rendaria.lovelearn.bean.HistoryInfo;
import com.rendaria.lovelearn.bean.TeacherInfo;
import com.rendaria.lovelearn.common.UIHelper;
import com.rendaria.lovelearn.db.LLDbManager;

import java.util.List;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.base.BaseListFragment;
import net.ixvetor.app.bean.ResultList;

import org.xutils.ex.DbException;

/**
 * 主講微課Fragment
 *
 */
public class TeacherClassFragment extends BaseListFragment<TeacherInfo>{
	/**
	 * Comes from the arguments. If it is missing, the request sends the text "null", because null
	 * + "" yields that in Java.
	 */
	private String classType;
	/**
	 * Kept as the concrete type so setTeacherPath can be called on it.
	 */
	private TeacherInfoAdapter mInfofAdapter;

	public static TeacherClassFragment newInstance(String classType){
		TeacherClassFragment f = new TeacherClassFragment();
		Bundle b = new Bundle();
		b.putString("classType", classType);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			classType = bundle.getString("classType");
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.base_pull_list_layout, null);
        return view;        
	}
	
	@Override
	public void onRefreshListview(final int mCurrentPage) {
		AppContext.getInstance().getlectureroomteacherlist(classType + "", mCurrentPage + "",
				new OperationResponseHandler(getActivity(), false) {
					@Override
					public void onSuccess(int code, String result) throws Exception {
						JSONObject jobj = JSON.parseObject(result);
						ResultList<TeacherInfo> list = new ResultList<TeacherInfo>();
						list.parse(jobj.getString("list"), TeacherInfo.class);
						// Set on the adapter before loadLvData, so the rows drawn for the new data
						// already have the path.
						String teacherPath =  jobj.getString("tupianurl");
						mInfofAdapter.setTeacherPath(teacherPath);
						loadLvData(list.getPageSize(), list);
					}

					@Override
					public void onFailure(int code, String errorMessage) {
						loadLvData(-1, null);
					}
				});
	}

	@Override
	public BaseAdapter getAdapter(List<TeacherInfo> list) {
		mInfofAdapter = new TeacherInfoAdapter(getActivity(), list);
		return mInfofAdapter;
	}

	@Override
	public void onItemClick(int position, TeacherInfo data) {
		// The detail screen opens before the history write, so a database error does not stop
		// navigation.
		UIHelper.showTeacherClassDetailsActivty(
				TeacherClassFragment.this, data.gid,data.jshao,data.tupian);
		// Copies the tapped teacher's fields into a HistoryInfo. lygid holds the teacher gid and
		// lx is set to 2 for entries made here.
		HistoryInfo h = new HistoryInfo();
		h.jshao = data.jshao;
		h.lx = 2;
		h.lygid = data.gid;
		h.mcheng = data.zhanghao;
		h.tupian = data.tupian;
		try {
			LLDbManager.getInstance().db.saveOrUpdate(h);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isIdEquals(TeacherInfo e1, TeacherInfo e2) {
		// Always false, so no two teachers are treated as the same item.
		return false;
	}
	
	@Override
	public String getPagename() {
		return "TeacherClassFragment";
	}
}
