/*
 * Shows one fill-in-the-blank question. The text of the first option is split on '$' into prompt
 * and answer segments: prompts become labels and answers become blanks in a grid. A pool of letter
 * tiles, made of the answer letters mixed with random lowercase letters, appears in a five-column
 * list. Tapping a tile appends its letter to the input line, and the delete button removes the
 * last letter. Submitting compares the input with the joined answer, reports the outcome through
 * OnKnowPointListener and opens a ResultDialogFragment whose callbacks either move on or turn the
 * submit button into a next button.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.knowpoint.OnKnowPointListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.widget.MtGridLayout;

@SuppressLint({ "InflateParams" })
public class ExamFillFragment extends Fragment implements LoveLearnSyncImg,
		View.OnClickListener {

	private RecyclerView rv_fill;
	private MtGridLayout mt_layout;
	private OnKnowPointListener mListener;
	private TextView tv_input, tv_submit, tv_tit;
	private ImageView iv_del;
	private UnitExam mExam;
	private int showType = 0;
	private boolean isShowResult = false;

	// The exam goes into the arguments, but the listener is only a field, so a re-created fragment
	// gets it back in onCreate from its activity when that activity implements the interface.
	public static ExamFillFragment newInstance(int showType, UnitExam mExam,
			OnKnowPointListener mListener) {
		ExamFillFragment f = new ExamFillFragment();

		Bundle b = new Bundle();
		b.putSerializable("mExam", mExam);
		b.putInt("showType", showType);
		f.setArguments(b);
		f.mListener = mListener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			showType = bundle.getInt("showType");
			mExam = (UnitExam) bundle.getSerializable("mExam");
		}
		if (mListener == null && getActivity() instanceof OnKnowPointListener) {
			mListener = (OnKnowPointListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exam_fill, container,
				false);
		// datas is a field that survives a new view, so it is emptied before new tiles are added.
		datas.clear();
		initFreamView(view);
		getStringRandom(15);
		return view;
	}

	private void initFreamView(View view) {
		tv_tit = (TextView) view.findViewById(R.id.tv_tit);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

		tv_input = (TextView) view.findViewById(R.id.tv_input);
		tv_input.setText("");

		iv_del = (ImageView) view.findViewById(R.id.iv_del);
		iv_del.setOnClickListener(this);

		rv_fill = (RecyclerView) view.findViewById(R.id.rv_fill);
		rv_fill.setLayoutManager(new GridLayoutManager(getActivity(), 5));
		rv_fill.setAdapter(new ComAdapter());

		// showType 1 hides the submit button; the activity always passes 0.
		if (showType == 1) {
			tv_submit.setVisibility(View.GONE);
		}

		tv_tit.setText(mExam.name);

		mt_layout = (MtGridLayout) view.findViewById(R.id.mt_layout);
		// One grid column per option of the question.
		mt_layout.setColumnCount(mExam.QBList.size());
		try {
			// Both lists are fields, so they are emptied before the question is parsed again.
			inputList.clear();
			answers.clear();
			UnitExam.ExamRsult e = mExam.QBList.get(0);

			// Even segments are prompt text and odd ones are answers: "I $am$ a $boy$" gives "I ",
			// "am", " a ", "boy", which makes two labels and two blanks, with answer "amboy";
			// empty segments are skipped but still count toward the parity.
			String[] array = TextUtils.split(e.name, Pattern.compile("[$]"));
			// The tiles fill the blanks in order, so the answer is every blank's text joined.
			String answer = "";

			for (int i = 0; i < array.length; i++) {
				String str = array[i];
				if (!TextUtils.isEmpty(str)) {
					if (i % 2 == 0) {// 判断是否当前是题目
						inputList.add(new FillItem(2, str));
					} else {// 这里是答案
						// The tag holds all answers joined and is checked by getAnResult; the
						// length filter caps the input at that length.
						answer += str;
						tv_input.setTag(answer);
						tv_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								answer.length()) });

						inputList.add(new FillItem(1, str));
						// Each answer character becomes one entry, repeats included, so "boo" adds
						// b, o, o.
						for (int j = 0; j < str.length(); j++) {
							String s1 = str.substring(j, j + 1);
							answers.add(s1);
						}
					}
				}
			}

			initMtGridLayout();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<String> datas = new ArrayList<String>();
	private List<String> answers = new ArrayList<String>();
	public HashMap<String, EditText> mapList = new HashMap<String, EditText>();
	public List<FillItem> inputList = new ArrayList<FillItem>();

	public class FillItem {
		public FillItem(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public int type;
		public String name;
	}

	private GridAdapter mAdapter;

	// Called here and from the activity's retake handler; a new adapter redraws every prompt and
	// blank from inputList.
	public void initMtGridLayout() {
		try {
			mt_layout.removeAllViews();

			mAdapter = new GridAdapter();
			mt_layout.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class GridAdapter extends CBaseAdapter<FillItem> {
		public GridAdapter() {
			super(getActivity(), inputList);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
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
			}// 获取数据

			final FillItem e = listItems.get(position);
			viewHolder.et_input.setVisibility(View.GONE);
			viewHolder.tv_name.setVisibility(View.GONE);
			if (e.type == 1) {
				viewHolder.et_input.setVisibility(View.VISIBLE);
				viewHolder.et_input.setTag(e.name);

				// Blank boxes are keyed by their grid position as a string, and each tag holds
				// that blank's expected text.
				mapList.put(position + "", viewHolder.et_input);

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

	class CViewHolder extends RecyclerView.ViewHolder {
		View ll_item;
		TextView item_name;

		public CViewHolder(View view) {
			super(view);
			ll_item = view.findViewById(R.id.ll_item);
			item_name = (TextView) view.findViewById(R.id.item_name);
		}
	}

	class ComAdapter extends RecyclerView.Adapter<CViewHolder> {

		@Override
		public CViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			CViewHolder mHolder;
			mHolder = new CViewHolder(LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.fragment_work5_listitem, viewGroup, false));
			return mHolder;
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}

		@Override
		public void onBindViewHolder(CViewHolder holder, int position) {
			final String e = datas.get(position);

			holder.item_name.setText(e);

			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_input.setText(tv_input.getText() + e);
					Log.e("TAG", "e =" + e);

				}
			});
		}
	}

	// Builds the letter tiles: answers.size() + length distinct random letters (at most the 26
	// there are), then each answer letter once, trimmed to length tiles by dropping random
	// letters only. It reads answers, so initFreamView must run first.
	public String getStringRandom(int length) {
		String tmp = "";
		// With 5 answer letters and length 15, this picks 20 distinct letters; a repeated letter
		// undoes the increment of i and draws again, and the cap of 26 keeps the loop from running
		// forever.
		for (int i = 0; i < Math.min(answers.size() + length, 26); i++) {
			// 获得随机数

			double random = Math.random();

			// random * 25 spans 0 to 25, so after rounding the code is 97 to 122, a lowercase
			// letter.
			int randomint = (int) Math.round(random * 25 + 97);

			char data = (char) randomint;
			if (!tmp.contains(data + "")) {
				tmp = tmp + data;
				datas.add(tmp.substring(tmp.length() - 1));
			} else {
				i--;
			}
		}
		// Random letters that equal an answer letter are dropped and the answer letters added
		// back, so each one appears exactly as often as it does in the answer.
		datas.removeAll(answers);
		datas.addAll(answers);

		// The random letters come first, so removing from the front keeps every answer letter.
		int l = datas.size() - length;
		for (int k = 0; k < l && datas.size() > answers.size(); k++) {
			datas.remove(0);
		}

		Collections.shuffle(datas);

		// onCreateView ignores this string; the tiles themselves are left in datas.
		return tmp;
	}

	// Compares the typed text with the joined answer in the tag, ignoring surrounding spaces; if
	// no blank set the tag, the exception is swallowed and the result stays true.
	private boolean getAnResult() {
		boolean isTrue = true;
		try {
			if (!TextUtils.equals(tv_input.getTag().toString().trim(), tv_input
					.getText().toString().trim())) {
				isTrue = false;
			}
		} catch (Exception e) {
		}
		return isTrue;
	}

	// Any non-empty input counts as finished, however many letters are missing.
	private boolean isFinishExam() {
		boolean isFinish = true;
		String input = tv_input.getText().toString();
		if (TextUtils.isEmpty(input)) {
			isFinish = false;
		}
		return isFinish;
	}

	// Returns false and only shows a toast when nothing was typed.
	public boolean submit() {
		boolean isFinish = false;
		if (isFinishExam()) {
			isFinish = true;
			if (mListener != null) {
				// The activity stores this result on the question at its current page.
				mListener.OnResult(getAnResult());
			}

			ResultDialogFragment rf = ResultDialogFragment.newInstance(
					showType, getAnResult(), mExam,
					new ResultDialogFragment.OnResultDialogListener() {

						@Override
						public void OnNext() {
							mListener.OnNext();
						}

						@Override
						public void OnShowResult() {
							setShowResult();
						}
					});
			rf.show(getActivity().getSupportFragmentManager(),
					"ResultDialogFragment");

		} else {
			Toast.makeText(getActivity(), "请先答题！",Toast.LENGTH_SHORT).show();
		}

		return isFinish;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			submit();

			// The input is cleared after every submit attempt, whether or not it went through.
			tv_input.setText("");
			break;
		case R.id.iv_del:
			// The text is trimmed first, so trailing spaces are dropped along with the last
			// letter.
			String str = tv_input.getText().toString().trim();
			if (!TextUtils.isEmpty(str)) {
				str = str.substring(0, str.length() - 1);
				tv_input.setText(str);
			}
			break;

		default:
			break;
		}
	}

	// From here on, the button only moves to the next page and no longer calls submit.
	public void setShowResult() {
		isShowResult = true;

		tv_submit.setText("下一题");
		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.OnNext();

			}
		});
	}

}
