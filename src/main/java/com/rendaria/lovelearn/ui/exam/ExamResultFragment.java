/*
 * Shows the outcome of a unit's exam, read from the static list ExamDetailActivity.mUnitExams. The
 * screen shows total and correct counts, a progress bar, an encouragement message and one row per
 * question marked right or wrong. initData recomputes all of this both when the view is created
 * and each time the fragment becomes visible. The retry button hands control to the listener. The
 * finish button sends the counts through AppContext.UserToUnitAdd and closes the activity once
 * that call succeeds.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.knowpoint.OnKnowPointListener;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;

public class ExamResultFragment extends Fragment implements LoveLearnSyncImg,
		OnClickListener {
	private TextView tv_tip, tv_all, tv_rightnum;
	private ListView base_list;
	private ProgressBar pr_bar;
	public BaseAdapter mAdapter;
	/**
	 * Set only by newInstance; unlike the question fragments, onCreate does not look it up
	 * elsewhere.
	 */
	private OnKnowPointListener mListener;
	private String unitGid;
	/**
	 * Recomputed by initData; the finish button sends both values as strings.
	 */
	int trueNum, allNum;

	public static ExamResultFragment newInstance(String unitGid,
			OnKnowPointListener listener) {
		ExamResultFragment fragment = new ExamResultFragment();
		Bundle args = new Bundle();
		args.putString("unitGid", unitGid);
		fragment.setArguments(args);
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			unitGid = bundle.getString("unitGid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_exam_result, container,
				false);
		pr_bar = (ProgressBar) view.findViewById(R.id.pr_bar);
		tv_all = (TextView) view.findViewById(R.id.tv_all);
		tv_rightnum = (TextView) view.findViewById(R.id.tv_rightnum);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		base_list = (ListView) view.findViewById(R.id.base_list);
		mAdapter = new CommAdapter();
		base_list.setAdapter(mAdapter);
		view.findViewById(R.id.tv_re).setOnClickListener(this);
		view.findViewById(R.id.tv_finish).setOnClickListener(this);
		initData();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_re:
			mListener.OnReAction();
			break;
		case R.id.tv_finish:
			AppContext.getInstance().UserToUnitAdd(unitGid,
					allNum + "", trueNum + "", "3", "",
					new OperationResponseHandler(getActivity(), true) {
						@Override
						public void onSuccess(int code, String result)
								throws Exception {
							// The activity closes only after the request reports success.
							getActivity().finish();
						}
					});
			break;

		default:
			break;
		}

	}

	private void initData() {
		try {
			// Each UnitExam with isAnResult set counts as correct; for example, 7 correct out of
			// 10.
			allNum = ExamDetailActivity.mUnitExams.size();
			trueNum = 0;
			for (UnitExam e : ExamDetailActivity.mUnitExams) {
				if (e.isAnResult) {
					trueNum++;
				}
			}
			tv_all.setText(allNum + "");
			tv_rightnum.setText(trueNum + "");
			try {
				// Uses floating-point division: 7 of 10 gives 0.7, which falls in the second band.
				// With no questions, 0.0/0.0 is NaN, every comparison fails and the last message
				// is shown. Ratios that fall between bands, such as 0.605, land there as well.
				Double re = (double) trueNum / (double) allNum;
				if (re >= 0.01 && re <= 0.60) {
					tv_tip.setText("需要继续努力");
				} else if (re >= 0.61 && re <= 0.90) {
					tv_tip.setText("再接再厉");
				} else if (re >= 0.91) {
					tv_tip.setText("太棒了");
				} else {
					tv_tip.setText("要加油了");
				}
			} catch (Exception e) {
				tv_tip.setText("要加油了");
			}
			// Progress and maximum are both question counts, so the bar fills by the share of
			// questions answered correctly.
			pr_bar.setProgress(trueNum);
			pr_bar.setMax(allNum);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the counts each time the page becomes visible, since answers may have changed
		// after the view was built.
		if (isVisibleToUser) {
			initData();
		}
	}

	class ComHolder {
		TextView item_name, item_select;
		View ll_rootview;
	}

	class CommAdapter extends CBaseAdapter<UnitExam> {
		public CommAdapter() {
			// The adapter shares the static exam list, so notifyDataSetChanged in initData shows
			// its current contents.
			super(getActivity(), ExamDetailActivity.mUnitExams);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComHolder holder = null;
			if (convertView == null) {
				holder = new ComHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_kp_result, null);
				holder.ll_rootview = convertView.findViewById(R.id.ll_rootview);
				holder.item_select = (TextView) convertView
						.findViewById(R.id.item_select);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ComHolder) convertView.getTag();
			}
			UnitExam e = listItems.get(position);
			holder.item_name.setText(e.name);
			if (e.isAnResult) {
				holder.item_select.setText("回答正确");
			} else {
				holder.item_select.setText("回答错误");
			}
			// The row's selected state mirrors whether the answer was correct, so state-dependent
			// drawables in the row can differ.
			holder.ll_rootview.setSelected(e.isAnResult);
			return convertView;
		}
	}
}
