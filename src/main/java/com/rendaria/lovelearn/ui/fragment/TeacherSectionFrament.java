/*
 * Shows a fixed list of ClassInfo in a plain ListView, with no network loading or paging.
 * newInstance stores the list in the arguments and keeps the click listener in a field.
 * onCreateView inflates the layout and initFreamView binds the list and routes row clicks straight
 * to that listener.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.adapter.ClassInfoAdapter;
import com.rendaria.lovelearn.bean.ClassInfo;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.List;

public class TeacherSectionFrament extends Fragment implements LoveLearnSyncImg{
	private ListView base_list;
	private OnItemClickListener mListener;
	private List<ClassInfo> mList;
	
	public static TeacherSectionFrament newInstance(List<ClassInfo> mList,OnItemClickListener mListener){
		TeacherSectionFrament f = new TeacherSectionFrament();
		Bundle b = new Bundle();
        // The cast needs the caller to pass an ArrayList. Any other List type throws
        // ClassCastException here.
        b.putSerializable("TeacherClassList", (ArrayList<ClassInfo>) mList);
		f.setArguments(b);
		// Not in the Bundle, so only the instance made by newInstance gets click events.
		f.mListener = mListener;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			mList = (ArrayList<ClassInfo>) bundle.getSerializable("TeacherClassList");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view  = inflater.inflate(R.layout.base_list_layout, null);

		initFreamView(view);
		
		return view;
	}

	/**
	 * Runs from onCreateView after mList has been read in onCreate, so the adapter gets the stored
	 * list.
	 */
	private void initFreamView(View view) {
		base_list = (ListView) view.findViewById(R.id.base_list);
		base_list.setAdapter(new ClassInfoAdapter(getActivity(), mList));
		base_list.setOnItemClickListener(mListener);
	}
	
}
