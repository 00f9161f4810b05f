/*
 * Shows a media item's details as a title and four labelled lines: type, school, teacher and
 * description. The five strings travel through the fragment arguments, are read in onCreate and
 * are written into freshly inflated views in onCreateView. Any field that is null or empty hides
 * its view instead of showing a bare label.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

public class MediaDetailFrament extends Fragment implements LoveLearnSyncImg {

	private TextView tv_title, tv_type, tv_school, tv_teach;
	private TextView tv_desc;

	private String title, type, school, teach, desc;

	public static MediaDetailFrament newInstance(String title, String type,
			String school,String teach,String desc) {
		MediaDetailFrament f = new MediaDetailFrament();

		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("type", type);
		b.putString("school", school);
		b.putString("teach", teach);
		b.putString("desc", desc);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			title = bundle.getString("title");
			type = bundle.getString("type");
			school = bundle.getString("school");
			teach = bundle.getString("teach");
			desc = bundle.getString("desc");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_detail, null);
		initFreamView(view);
		return view;
	}

	private void initFreamView(View view) {
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_type= (TextView)view.findViewById(R.id.tv_type);
		tv_school= (TextView)view.findViewById(R.id.tv_school);
		tv_teach= (TextView)view.findViewById(R.id.tv_teach);
		tv_desc= (TextView)view.findViewById(R.id.tv_desc);
		
		// The title gets an empty header, so it is shown exactly as given.
		setTextView(tv_title, "", title);
		setTextView(tv_type, "类型：", type);
		setTextView(tv_school, "学校：", school);
		setTextView(tv_teach, "教师：", teach);
		setTextView(tv_desc, "简介：", desc);
		
	}

	/**
	 * The label is put in front of the value. For example, header "类型：" and value "Video" give
	 * "类型：Video". A null or empty value sets the view to GONE and leaves its text untouched.
	 */
	private void setTextView(TextView view,String header, String title) {
		if (TextUtils.isEmpty(title)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(header + title);
		}
	}
}
