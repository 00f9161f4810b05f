/*
 * Runs a fill-in-the-blank question: the first QBList entry's name is cut at '$' marks into plain
 * text and blanks, and a grid shows text cells and input fields in that order. Each input field is
 * tagged with its expected answer and registered in mapList, so submit can check that every field
 * is filled and that each trimmed entry equals its tag. The listener gets the result and a
 * ResultDialogFragment is shown; its OnShowResult callback turns the submit button into a
 * next-question button. A second grid shows fifteen random, distinct lowercase letters.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.bean.UnitExam.ExamRsult;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.exam.ResultDialogFragment.OnResultDialogListener;
import com.rendaria.lovelearn.ui.knowpoint.OnKnowPointListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.widget.MtGridLayout;

@SuppressLint("InflateParams")
public class ExamSpacesFragment extends Fragment implements LoveLearnSyncImg,
		OnClickListener {
	/**
	 * A value of 1 hides the submit button; the value is also passed on to the result dialog.
	 */
	private int showType = 0;
	private boolean isShowResult = false;
	private UnitExam mExam;
	private OnKnowPointListener mListener;
	private RecyclerView rv_fill;
	private TextView tv_tit, tv_submit;
	private GridAdapter mAdapter;
	private List<String> datas = new ArrayList<String>();
	/**
	 * Input fields keyed by their grid position as a string. The map is filled while GridAdapter
	 * renders rows and is read by isFinishExam and getAnResult.
	 */
	public HashMap<String, EditText> mapList = new HashMap<String, EditText>();
	/**
	 * Segments of the question in display order: type 1 is a blank whose name is the expected
	 * answer, and type 2 is plain text.
	 */
	public List<FillItem> inputList = new ArrayList<FillItem>();

	/**
	 *
	 * @param showType
	 *            是否显示答案
	 * @return A new instance of fragment ExamSpacesFragment.
	 */
	public static ExamSpacesFragment newInstance(int showType,
			UnitExam exam, OnKnowPointListener listener) {
		ExamSpacesFragment fragment = new ExamSpacesFragment();
		Bundle args = new Bundle();
		args.putSerializable("mExam", exam);
		args.putInt("showType", showType);
		fragment.setArguments(args);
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
		// When no listener came from newInstance, as happens after the framework recreates the
		// fragment, this looks first at the parent fragment, then at the activity.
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
		View view = inflater
				.inflate(R.layout.fragment_exam_fill, container, false);
		// Cleared first so a rebuilt view gets a fresh set of 15 letters instead of adding to the
		// old ones.
		datas.clear();
		getStringRandom(15);
		initFreamView(view);
		return view;
	}

	private void initFreamView(View view) {
		tv_tit = (TextView) view.findViewById(R.id.tv_tit);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		rv_fill = (RecyclerView) view.findViewById(R.id.rv_fill);
		// Five columns, so the 15 letters fill three rows.
		rv_fill.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		rv_fill.setAdapter(new ComAdapter());
		if (showType == 1) {
			tv_submit.setVisibility(View.GONE);
		}
		tv_tit.setText(mExam.name);
		mt_layout = (MtGridLayout) view.findViewById(R.id.mt_layout);
		mt_layout.setOrientation(LinearLayout.VERTICAL);
		mt_layout.setColumnCount(mExam.QBList.size());
		try {
			inputList.clear();
			// Only the first entry is read. An empty list throws here, the stack trace is printed
			// and the grid stays empty.
			ExamRsult e = mExam.QBList.get(0);
			// Text between '$' marks (odd segments) is an answer blank
			String[] array = TextUtils.split(e.name,
					Pattern.compile("[$]"));
			for (int i = 0; i < array.length; i++) {
				String str = array[i];
				if (!TextUtils.isEmpty(str)) {
					// Example: "The $cat$ sat" splits into "The ", "cat" and " sat"; indices 0 and
					// 2 become text, and index 1 becomes a blank expecting "cat". Empty pieces are
					// dropped but still count toward the index, so "$a$b" gives a blank "a"
					// followed by text "b".
					if (i % 2 == 0) {
						inputList.add(new FillItem(2, str));
					} else {
						inputList.add(new FillItem(1, str));
					}
				}
			}
			initMtGridLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initMtGridLayout() {
		try {
			// Old children are removed before a new adapter over inputList is attached.
			mt_layout.removeAllViews();
			mAdapter = new GridAdapter();
			mt_layout.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MtGridLayout mt_layout;

	/**
	 * Picks length distinct letters and adds each one to datas as a one-character string; the same
	 * letters are also returned as one concatenated string.
	 */
	public String getStringRandom(int length) {
		String tmp = "";
		for (int i = 0; i < length; i++) {
			// Math.random()*25+97 lies in [97, 122), and rounding gives 97 to 122, which are the
			// codes of 'a' to 'z'.
			int rand = (int) (Math.round((Math.random() * 25 + 97)));
			char c = (char) rand;
			// A repeated letter undoes the step with i-- and draws again, so length must not
			// exceed 26 or the loop never ends.
			if (tmp.contains(c + "")) {
				i--;
				continue;
			}
			tmp += c;
			datas.add(tmp.substring(tmp.length() - 1));
		}
		return tmp;
	}

	/**
	 * 判断是否完成答题
	 *
	 * @return
	 */
	private boolean isFinishExam() {
		boolean isFinish = true;
		// There is no early exit; one empty field makes the result false. If no rows have been
		// rendered, the map is empty and the check passes.
		for (Entry<String, EditText> entry : mapList.entrySet()) {
			EditText et = entry.getValue();
			if (TextUtils.isEmpty(et.getText().toString())) {
				isFinish = false;
			}
		}
		return isFinish;
	}

	/**
	 *
	 * @return true Correct answer
	 */
	private boolean getAnResult() {
		boolean isTrue = true;
		try {
			for (Entry<String, EditText> entry : mapList.entrySet()) {
				EditText et = entry.getValue();
				// The tag is the expected answer set in GridAdapter. Both sides are trimmed, so "
				// cat " matches "cat", but case must match exactly.
				String key = et.getTag().toString().trim();
				if (!TextUtils.equals(key, et.getText().toString().trim())) {
					isTrue = false;
				}
			}
		} catch (Exception e) {
		}
		// If the loop throws, the value reached so far is returned: false if an earlier field
		// mismatched, otherwise true.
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
	 * After this call the button no longer submits; clicks go to the listener's OnNext instead.
	 */
	public void setShowResult() {
		isShowResult = true;
		tv_submit.setText("下一题");
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.OnNext();
			}
		});
	}

	/**
	 * One piece of the split question; see inputList for what type means.
	 */
	public class FillItem {
		public int type;
		public String name;

		public FillItem(int type, String name) {
			this.type = type;
			this.name = name;
		}

	}

	class ComAdapter extends RecyclerView.Adapter<CViewHolder> {

		@Override
		public CViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			CViewHolder mHolder = new CViewHolder(LayoutInflater.from(
					viewGroup.getContext()).inflate(
					R.layout.fragment_work5_listitem, viewGroup, false));
			return mHolder;
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}

		@Override
		public void onBindViewHolder(CViewHolder holder, int position) {
			String e = datas.get(position);
			holder.item_name.setText(e);
			holder.ll_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	class CViewHolder extends RecyclerView.ViewHolder {

		TextView item_name;
		View ll_item;

		public CViewHolder(View view) {
			super(view);
			ll_item = view.findViewById(R.id.ll_item);
			item_name = (TextView) view.findViewById(R.id.item_name);
		}
	}

	public class GridAdapter extends CBaseAdapter<FillItem> {
		public GridAdapter() {
			super(getActivity(), inputList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = listContainer.inflate(
						R.layout.listitem_exam_fill, null);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.et_input = (EditText) convertView
						.findViewById(R.id.et_input);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			FillItem e = listItems.get(position);
			// Both views are hidden first because a recycled row may still show the other one.
			viewHolder.et_input.setVisibility(View.GONE);
			viewHolder.tv_name.setVisibility(View.GONE);
			if (e.type == 1) {
				viewHolder.et_input.setVisibility(View.VISIBLE);
				viewHolder.et_input.setTag(e.name);
				// Rendering the same position again replaces its entry, so each position keeps at
				// most one field.
				mapList.put(position+"", viewHolder.et_input);
			} else {
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				viewHolder.tv_name.setText(e.name);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView tv_name;
			public EditText et_input;
		}
	}

}
