/*
 * Shows the score for the questions held in KnowPointDetailActivity.mUnitExams: total, correct
 * count, a tip chosen by the correct ratio, a progress bar and a list marking each question right
 * or wrong. initData computes all of this when the view is built and again each time the page
 * becomes visible. Becoming visible also reports the counts to the server and asks it to open the
 * next unit.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;

public class KnowResultFragment extends Fragment implements LoveLearnSyncImg {
	
	private ProgressBar pr_bar;
	private TextView tv_all, tv_rightnum,tv_tip;
	private ListView base_list;

	private BaseAdapter mAdapter;
	
	private String unitGid, knowGid;
	private int sort;
	
	/**
	 * The ids and sort travel in the arguments so onCreate can read them back.
	 */
	public static KnowResultFragment newInstance(String unitGid,
			String knowGid, int sort) {
		KnowResultFragment f = new KnowResultFragment();
		Bundle b = new Bundle();
		b.putString("unitGid", unitGid);
		b.putString("knowGid", knowGid);
		b.putInt("sort", sort);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			unitGid = bundle.getString("unitGid");
			knowGid = bundle.getString("knowGid");
			sort = bundle.getInt("sort");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_kp_result, container, false);
		pr_bar = (ProgressBar) view.findViewById(R.id.pr_bar);
		tv_all = (TextView) view.findViewById(R.id.tv_all);
		tv_rightnum = (TextView) view.findViewById(R.id.tv_rightnum);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);

		base_list = (ListView) view.findViewById(R.id.base_list);
		mAdapter = new CommAdapter();
		base_list.setAdapter(mAdapter);

		initData();
		return view;
	}

	/**
	 * 通知后台学习单元结束，开启下一关
	 * @param unitGid
	 */
	private void OpenUnitXY(String unitGid, int sort) {
		// sort is mapped before sending: 10 becomes 0, anything above 10 becomes 1 and lower
		// values pass through, so the activity's default 11 is sent as 1.
		if (sort == 10)
			sort = 0;
		else if (sort > 10)
			sort = 1;
		AppContext.getInstance().OpenUnitXY(unitGid, sort,
				new OperationResponseHandler(getActivity(), true) {
					@Override
					public void onSuccess(int resultCode, String response)
							throws Exception {
						UIHelper.ToastMessage(KnowResultFragment.this.getActivity(), "本关卡学习完成，下一关卡已开启！");
					}
				});
	}

	/**
	 * The pager may call this before onCreateView. initData then fails on the null views, and the
	 * outer catch swallows it. The score is sent once each time the result is shown to the user
	 * (not when the page is only built ahead of it), and the next part of the map is opened.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			initData();
			if (getActivity() != null) {
				// The counts go out as decimal strings, using the values initData has just
				// computed.
				AppContext.getInstance().UserToUnitAdd(unitGid,
						new StringBuilder().append(allNum).toString(),
						new StringBuilder().append(trueNum).toString(), "2",
						knowGid, new OperationResponseHandler(getActivity(), true, false) {
							@Override
							public void onSuccess(int resultCode, String response)
									throws Exception {
								
							}
						});
				OpenUnitXY(unitGid, sort);
			}
		}
	}

	/**
	 * Set by initData and sent to the server when the page becomes visible.
	 */
	private int allNum, trueNum;

	private void initData() {
		try {
			// Each question's isAnResult was set through the activity's OnResult when it was
			// answered.
			allNum = KnowPointDetailActivity.mUnitExams.size();
			trueNum = 0;
			for (UnitExam e : KnowPointDetailActivity.mUnitExams) {
				if (e.isAnResult)
					trueNum++;
			}
			tv_all.setText(new StringBuilder().append(allNum).toString());
			tv_rightnum.setText(new StringBuilder().append(trueNum).toString());
			// Floating point division: 7 of 10 gives 0.7 and the second tip. With no questions,
			// 0.0/0 is NaN, every comparison fails and the last tip shows; a ratio of 0, or one
			// between 0.6 and 0.61 or between 0.9 and 0.91, reaches it too.
			Double re = (double) trueNum / allNum;
			try {
				if (re >= 0.01 && re <= 0.6)
					tv_tip.setText("需要继续努力");
				else if (re >= 0.61 && re <= 0.9)
					tv_tip.setText("再接再厉");
				else if (re >= 0.91)
					tv_tip.setText("太棒了");
				else 
					tv_tip.setText("要加油了");
				
			} catch (Exception e) {
				tv_tip.setText("要加油了");
			}
			
			pr_bar.setProgress(trueNum);
			pr_bar.setMax(allNum);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Lists the same static question list; each row shows the question name and whether it was
	 * right, and a correct row is marked selected so its layout can style it.
	 */
	class CommAdapter extends CBaseAdapter<UnitExam> {

		public CommAdapter() {
			super(KnowResultFragment.this.getActivity(), KnowPointDetailActivity.mUnitExams);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComHolder holder;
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
			if (e.isAnResult)
				holder.item_select.setText("回答正确");
			else
				holder.item_select.setText("回答错误");
			
			holder.ll_rootview.setSelected(e.isAnResult);

			return convertView;
		}
	}

	class ComHolder {
		View ll_rootview;
		TextView item_name, item_select;
	}

}
