/*
 * Builds a matching exercise from the exam's QBList: entries are split into a left and a right
 * column by their sort key, each column is shuffled, and a PatternView lets the user draw lines
 * between cells. onCreate reads the arguments, and onCreateView inflates the layout and runs
 * initFreamView, which calls initdata to build the cells, the two grids and the pattern view. On
 * submit, the drawn lines are checked against the keys, the listener gets the result and a
 * ResultDialogFragment is shown. That dialog's OnShowResult callback turns the submit button into
 * one that asks the listener for the next question.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.bean.UnitExam.ExamRsult;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.exam.ResultDialogFragment.OnResultDialogListener;
import com.rendaria.lovelearn.ui.knowpoint.OnKnowPointListener;
import com.rendaria.patternview.PatternCell;
import com.rendaria.patternview.PatternLine;
import com.rendaria.patternview.PatternView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.widget.MtGridLayout;

@SuppressLint("InflateParams")
public class ExamLineFrament extends Fragment implements LoveLearnSyncImg,
		OnClickListener {
	/**
	 * A value of 1 hides the submit button; other values leave it shown. The value is also passed
	 * on to the result dialog.
	 */
	private int showType = 0;
	private boolean isShowResult = false;
	private UnitExam mExam;
	private OnKnowPointListener mListener;
	private LinearLayout ll_left, ll_right, pl_pattern;
	private PatternView mPatt;
	private TextView tv_submit;
	/**
	 * Cells for the left column hold the first entry seen for each sort key; mRight holds every
	 * later entry whose key is already on the left.
	 */
	private ArrayList<ExerCell> mLeft = new ArrayList<ExerCell>();
	private ArrayList<ExerCell> mRight = new ArrayList<ExerCell>();

	/**
	 *
	 * @param showType
	 *            是否显示答案
	 * @return A new instance of fragment ExamLineFrament.
	 */
	public static ExamLineFrament newInstance(int showType, UnitExam exam,
			OnKnowPointListener listener) {
		ExamLineFrament fragment = new ExamLineFrament();
		Bundle args = new Bundle();
		args.putSerializable("mExam", exam);
		args.putInt("showType", showType);
		fragment.setArguments(args);
		// The listener is kept only in a field, not in the arguments, so an instance recreated by
		// the framework starts without one; onCreate then looks it up.
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			showType = bundle.getInt("showType");
			mExam = (UnitExam) bundle.getSerializable("mExam");
		}
		// When no listener came from newInstance, this looks first at the parent fragment, then at
		// the activity.
		if (mListener == null) {
			if (getParentFragment() instanceof OnKnowPointListener) {
				mListener = (OnKnowPointListener) getParentFragment();
			} else if (getActivity() instanceof OnKnowPointListener) {
				mListener = (OnKnowPointListener) getActivity();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_exam_line, null);
		initFreamView(view);
		return view;
	}

	private void initFreamView(View view) {
		ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
		ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
		pl_pattern = (LinearLayout) view.findViewById(R.id.pl_pattern);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		if (showType == 1) {
			tv_submit.setVisibility(View.GONE);
		}
		// initdata uses ll_left, ll_right and pl_pattern, so it must run after the lookups above.
		initdata();
	}

	/**
	 * A linear scan comparing each cell's key with key; it returns false for an empty list.
	 */
	private boolean exerCellContains(ArrayList<ExerCell> mList, int key) {
		boolean found = false;
		for (int i = 0; i < mList.size(); i++) {
			ExerCell e = mList.get(i);
			if (e.key == key) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		// Only the pattern container and the cell lists are reset here; the two grids are appended
		// to ll_left and ll_right.
		pl_pattern.removeAllViews();
		mLeft.clear();
		mRight.clear();
		for (ExamRsult e : mExam.QBList) {
			try {
				// Example: sorts 3, 5, 3, 5 put the first 3 and 5 on the left and the second 3 and
				// 5 on the right, so each left cell has a partner with the same key.
				if (exerCellContains(mLeft, e.sort)) {
					mRight.add(new ExerCell(e.sort, e.name, e.picture));
				} else {
					mLeft.add(new ExerCell(e.sort, e.name, e.picture));
				}
			} catch (Exception e2) {
			}
		}

		// Each side is shuffled separately, so matching partners need not end up on the same row.
		Collections.shuffle(mLeft);
		Collections.shuffle(mRight);

		// Row is the index after shuffling, and column is 0 for left and 1 for right, so each
		// cell's row matches the grid row it is drawn in.
		for (int i = 0; i < mLeft.size(); i++) {
			mLeft.get(i).setPosition(i, 0);
		}

		for (int i = 0; i < mRight.size(); i++) {
			mRight.get(i).setPosition(i, 1);
		}
		ll_left.addView(getListView(mLeft));
		ll_right.addView(getListView(mRight));
		mPatt = new PatternView(getActivity());
		mPatt.setSuccessColor(Color.parseColor("#fabf01"));
		// The same ExerCell objects back both the grids and the pattern view, which is why
		// getAnResult can cast line ends back to ExerCell.
		mPatt.setPattern(mLeft, mRight);
		pl_pattern.addView(mPatt);
	}

	/**
	 * 判断是否完成答题
	 *
	 * @return
	 */
	private boolean isFinishExam() {
		boolean isFinish = false;
		// The exercise counts as done once there are as many drawn lines as left cells; for
		// example, three left cells need three lines. With no left cells, this is true at once.
		if (mPatt.getPatternLine().size() == mLeft.size()) {
			isFinish = true;
		}
		return isFinish;
	}

	/**
	 * evaluate the user's answers is true
	 *
	 * @return boolean
	 */
	private boolean getAnResult() {
		boolean isTrue = true;
		if (mPatt != null) {
			ArrayList<PatternLine> mLine = mPatt.getPatternLine();
			for (int i = 0; i < mLine.size(); i++) {
				PatternLine e = mLine.get(i);
				// A line is wrong when its two ends carry different sort keys. With no lines
				// drawn, the result stays true.
				if (((ExerCell) e.startCell).key != ((ExerCell) e.endCell).key) {
					isTrue = false;
					break;
				}
			}
		}
		return isTrue;
	}

	/**
	 * 用户提交入口
	 *
	 * @return
	 */
	public boolean submit() {
		boolean submitted = false;
		// If the answers are unfinished, only a toast is shown; the listener is not told and false
		// is returned.
		if (isFinishExam()) {
			if (mListener != null) {
				mListener.OnResult(getAnResult());
			}
			ResultDialogFragment rf = ResultDialogFragment.newInstance(
					showType, getAnResult(), mExam,
					new OnResultDialogListener() {

						@Override
						public void OnNext() {
							if (mListener != null) {
								mListener.OnNext();
							}
						}

						@Override
						public void OnShowResult() {
							setShowResult();
						}
					});
			rf.show(getActivity().getSupportFragmentManager(),
					"ResultDialogFragment");
			submitted = true;
		} else {
			Toast.makeText(getActivity(), "请先答题！", Toast.LENGTH_SHORT).show();
		}
		return submitted;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * After this call the button no longer submits; it reads as a next-question button and
	 * forwards clicks to the listener's OnNext.
	 */
	public void setShowResult() {
		isShowResult = true;
		tv_submit.setText("下一题");
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnNext();
				}
			}
		});
	}

	/**
	 * Builds a one-column vertical grid whose rows have height 0 and weight 1, so the rows share
	 * the column's height equally.
	 */
	private MtGridLayout getListView(ArrayList<ExerCell> list) {
		MtGridLayout mtGridLayout = new MtGridLayout(getActivity());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mtGridLayout.setLayoutParams(layoutParams);

		mtGridLayout.setOrientation(LinearLayout.VERTICAL);
		mtGridLayout.setColumnCount(1);
		mtGridLayout.setCellLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1));
		mtGridLayout.setRowLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));
		mtGridLayout.setAdapter(new CommAdapter(list));
		return mtGridLayout;
	}

	/**
	 * A PatternCell carrying the sort key used for matching, plus the text and picture shown for
	 * it.
	 */
	class ExerCell extends PatternCell {
		int key;
		String name;
		String picture;

		public ExerCell(int row, int column) {
			super(row, column);
		}

		public ExerCell(int key, String name, String picture) {
			// The position starts at 0,0 and is set later by setPosition, after shuffling.
			super(0, 0);
			this.key = key;
			this.name = name;
			this.picture = picture;
		}

		public void setPosition(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public class CommAdapter extends CBaseAdapter<ExerCell> implements
			LoveLearnSyncImg {

		public CommAdapter(List<ExerCell> data) {
			super(getActivity(), data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.listviem_exer_line, null);
				holder.item_icon = (ImageView) convertView
						.findViewById(R.id.item_icon);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both views are hidden first because a recycled row may still show the other one.
			holder.item_name.setVisibility(View.GONE);
			holder.item_icon.setVisibility(View.GONE);
			ExerCell e = listItems.get(position);
			// A non-empty picture takes priority; the name is shown only when there is no picture.
			if (!TextUtils.isEmpty(e.picture)) {
				holder.item_icon.setVisibility(View.VISIBLE);
				imageLoader.displayImage(e.picture, holder.item_icon,
						itemOptions);
			} else {
				holder.item_name.setVisibility(View.VISIBLE);
				holder.item_name.setText(e.name);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView item_name;
			public ImageView item_icon;
		}
	}

}
