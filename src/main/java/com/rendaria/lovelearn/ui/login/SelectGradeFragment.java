/*
 * Shows a dialog without a title that lists grade names, and passes the tapped GradeInfo to a
 * listener. newInstance copies the list into the arguments, onCreate reads it back, and
 * onCreateView builds the names in the same order. Because of that shared order, a row's position
 * indexes mGradeList directly. The dialog does not close itself when a row is tapped.
 */
package com.rendaria.lovelearn.ui.login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the grades (GradeInfo.key); a tapped grade goes to the listener, which
 * dismisses the dialog.
 */
public class SelectGradeFragment extends DialogFragment {

	public interface OnItemListener {
		void OnItem(GradeInfo e);
	}

	/**
	 * This is a plain field and is not saved in the arguments, so it must be set again after the
	 * fragment is recreated.
	 */
	private OnItemListener listener;
	/**
	 * Empty until it is replaced by the list from the arguments. Without arguments the dialog
	 * shows no rows.
	 */
	private ArrayList<GradeInfo> mGradeList = new ArrayList<GradeInfo>();

	public static SelectGradeFragment newInstance(List<GradeInfo> list) {
		SelectGradeFragment f = new SelectGradeFragment();
		Bundle b = new Bundle();
		// The list is copied into an ArrayList, so any List implementation can be passed in.
		b.putSerializable("gradeList", new ArrayList<GradeInfo>(list));
		f.setArguments(b);
		return f;
	}

	public void setOnItemListener(OnItemListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 keeps the default dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		if (getArguments() != null) {
			mGradeList = (ArrayList<GradeInfo>) getArguments().getSerializable("gradeList");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_grade, container, false);
		ListView grade_list = (ListView) view.findViewById(R.id.grade_list);
		List<String> names = new ArrayList<String>();
		for (GradeInfo e : mGradeList) {
			names.add(e.key);
		}
		grade_list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.listitem_select_grade, R.id.tv_grade_name, names));
		grade_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Without a listener, a tap does nothing.
				if (listener != null) {
					listener.OnItem(mGradeList.get(position));
				}
			}
		});
		return view;
	}
}
