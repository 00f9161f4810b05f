/*
 * Shows one UnitKnowPoint: its name and explanation as header texts, and its ZSDDemo examples in a
 * ListView with English and Chinese captions on each row. newInstance puts the point in the
 * arguments bundle as a Serializable and onCreate reads it back. onCreateView and the adapter both
 * use it, so the fragment has to be created through newInstance with a non-null point.
 */
package com.rendaria.lovelearn.ui.knowpoint;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitKnowPoint;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import net.ixvetor.app.adapter.CBaseAdapter;

/**
 * @tips 典型知识案例
 **/
public class KnowCaseFrament extends Fragment implements LoveLearnSyncImg {

	private TextView tv_tit;
	private TextView tv_content;
	private ListView base_list;
	private UnitKnowPoint mPoint;
	private BaseAdapter mAdapter;

	public static KnowCaseFrament newInstance(UnitKnowPoint mPoint) {
		KnowCaseFrament fragment = new KnowCaseFrament();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mPoint", mPoint);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mPoint = (UnitKnowPoint) bundle.getSerializable("mPoint");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, so the container's layout params apply
		// and the fragment manager adds the view itself.
		View view = inflater.inflate(R.layout.fragment_kp_case, container,
				false);
		tv_tit = (TextView) view.findViewById(R.id.tv_tit);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_tit.setText(mPoint.name);
		tv_content.setText(mPoint.explain);
		base_list = (ListView) view.findViewById(R.id.base_list);
		mAdapter = new CommAdapter();
		base_list.setAdapter(mAdapter);
		return view;
	}

	/**
	 * Row view cache, stored as each row's tag so recycled rows skip findViewById.
	 */
	class ComHolder {
		TextView tv_ch;
		TextView tv_en;

	}

	class CommAdapter extends CBaseAdapter<UnitKnowPoint.KonwCase> {

		public CommAdapter() {
			// Gets the attached activity and the point's example list, so it works only after
			// onCreate has set mPoint.
			super(getActivity(), mPoint.ZSDDemo);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			ComHolder holder;
			// New rows are inflated and tagged with a fresh holder; recycled rows reuse the holder
			// from their tag.
			if (convertView == null) {
				holder = new ComHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_kp_case, null);
				holder.tv_en = (TextView) convertView.findViewById(R.id.tv_en);
				holder.tv_ch = (TextView) convertView.findViewById(R.id.tv_ch);
				convertView.setTag(holder);
			} else {
				holder = (ComHolder) convertView.getTag();
			}
			final UnitKnowPoint.KonwCase item = listItems.get(pos);
			holder.tv_en.setText(item.en_caption);
			holder.tv_ch.setText(item.cn_caption);
			return convertView;
		}
	}
}
