/*
 * Shows one choice question from a UnitExam: a prompt, an optional picture and audio button, and a
 * list of options the user taps to select. Options with type 1 are the correct ones. onCreate
 * collects them into isChoice, and when it holds more than one entry the list works as
 * multi-select; otherwise a tap keeps only the tapped option. submit checks that something is
 * selected, reports the outcome to the OnKnowPointListener, and opens a ResultDialogFragment whose
 * callbacks either move to the next question or switch to result mode through setShowResult. In
 * result mode each row is labelled by comparing its selection with its type, and the submit button
 * becomes a next-question button.
 */
package com.rendaria.lovelearn.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.UnitExam;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.knowpoint.OnKnowPointListener;

import java.util.HashMap;
import java.util.Map;

import net.ixvetor.app.adapter.CBaseAdapter;

public class ExamChoiceFrament extends Fragment implements LoveLearnSyncImg, View.OnClickListener {
    private TextView tv_tit, tv_content;
    private TextView tv_ex_tit, tv_submit;
    private ImageView iv_img;
    private View iv_play;
    private ListView base_list;
    /**
     * Besides hiding the submit button when it is 1, the value is passed on to
     * ResultDialogFragment.
     */
    private int showType = 0;
    private BaseAdapter mAdapter;
    private UnitExam mExam;
    private OnKnowPointListener mListener;
    private boolean isAnRight = false;//答案是否正确
    private boolean isShowResult = false;//是否显示答案
    /**
     * Entries are keyed by gid, so duplicate gids collapse into one entry. Two type-1 options
     * sharing a gid give size 1, and the question then behaves as single-select.
     */
    private Map<String, UnitExam.ExamRsult> isChoice = new HashMap<>();//正确选项，多于一个时为多选

    /**
     * The exam and showType travel in the arguments Bundle. The listener is only set on the field,
     * not put in the Bundle; a recreated fragment takes it from its parent fragment or activity when
     * either implements it. showType 1 hides the submit button.
     */
    public static ExamChoiceFrament newInstance(int showType, UnitExam mExam, OnKnowPointListener mListener) {
        ExamChoiceFrament f = new ExamChoiceFrament();
        Bundle b = new Bundle();
        b.putSerializable("mExam", mExam);
        b.putInt("showType", showType);
        f.setArguments(b);
        f.mListener = mListener;
        return f;
    }

    /**
     * mExam is read unguarded in onCreateView, so the arguments must carry an exam.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mListener == null) {
            if (getParentFragment() instanceof OnKnowPointListener)
                mListener = (OnKnowPointListener) getParentFragment();
            else if (getActivity() instanceof OnKnowPointListener)
                mListener = (OnKnowPointListener) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            showType = bundle.getInt("showType");
            mExam = (UnitExam) bundle.getSerializable("mExam");
            isChoice.clear();
            // Cleared first so the map reflects only this exam's correct options.
            for (UnitExam.ExamRsult e : mExam.QBList) {
                if (e.type == 1)
                    isChoice.put(e.gid, e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_choice, container, false);
        tv_tit = (TextView) view.findViewById(R.id.tv_tit);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_ex_tit = (TextView) view.findViewById(R.id.tv_ex_tit);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        iv_play = view.findViewById(R.id.iv_play);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        // The default prompt text reads "read the following and answer".
        if (!TextUtils.isEmpty(mExam.title))
            tv_tit.setText(mExam.title);
        else
            tv_tit.setText("请阅读以下内容，并回答问题");

        // When audio is present, the prompt switches to "listen to the following and answer" and
        // replaces any title set above.
        if (!TextUtils.isEmpty(mExam.audio)) {
            tv_tit.setText("请听以下内容，并回答问题");
            iv_play.setVisibility(View.VISIBLE);
            iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.v("mExam.audio = " + mExam.audio);
                    mListener.OnPlay(mExam.audio);
                }
            });
        } else {
            iv_play.setVisibility(View.GONE);
        }
        tv_content.setText(mExam.name);
        tv_ex_tit.setText("选出符合的选项");

        if (!TextUtils.isEmpty(mExam.picture)) {
            iv_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(mExam.picture, iv_img, itemOptions);
        } else {
            iv_img.setVisibility(View.GONE);
        }
        base_list = (ListView) view.findViewById(R.id.base_list);
        mAdapter = new CommAdapter();
        base_list.setAdapter(mAdapter);
        tv_submit.setOnClickListener(this);
        if (showType == 1)
            tv_submit.setVisibility(View.GONE);
        return view;
    }

    /**
     * For multi-answer questions, the loop breaks to false on the first wrong option selected or
     * the first correct option left unselected. With A (correct, selected) and B (correct,
     * unselected), A sets true and B breaks to false. For single-answer questions, the result is
     * true when any selected option has type 1.
     */
    public boolean getAnResult() {
        isAnRight = false;
        if (isChoice.size() > 1) {
            for (UnitExam.ExamRsult e : mExam.QBList) {
                if (e.isSelect && e.type == 1) {
                    isAnRight = true;
                } else if (e.isSelect && e.type != 1) {
                    isAnRight = false;
                    break;
                } else if (!e.isSelect && e.type == 1) {
                    isAnRight = false;
                    break;
                }
            }

        } else {
            for (UnitExam.ExamRsult e : mExam.QBList) {
                if (e.isSelect && e.type == 1) {
                    isAnRight = true;
                }
            }
        }
        return isAnRight;
    }

    /**
     * 有没有选择答案
     */
    private boolean isFinishExam() {
        boolean isSelect = false;
        for (UnitExam.ExamRsult e : mExam.QBList) {
            if (e.isSelect)
                isSelect = true;
        }
        return isSelect;
    }

    /**
     * Replaces the submit click listener, so later taps on the button call OnNext instead of
     * submit. The redraw shows the result labels.
     */
    public void setShowResult() {
        isShowResult = true;
        mAdapter.notifyDataSetChanged();
        tv_submit.setText("下一题");
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnNext();
            }
        });
    }

    /**
     * When nothing is selected, shows a "please answer first" toast and returns false. Otherwise
     * it returns true after reporting and opening the dialog.
     */
    public boolean submit() {
        boolean result = true;
        if (isFinishExam()) {
            if (mListener != null)
                mListener.OnResult(getAnResult());
            ResultDialogFragment rf = ResultDialogFragment.newInstance(showType, getAnResult(), mExam, new ResultDialogFragment.OnResultDialogListener() {
                @Override
                public void OnNext() {
                    mListener.OnNext();
                }

                @Override
                public void OnShowResult() {
                    setShowResult();
                }
            });
            // The fragment must be attached to an activity here, because its support
            // FragmentManager hosts the dialog.
            rf.show(getActivity().getSupportFragmentManager(), "ResultDialogFragment");
        } else {
            Toast.makeText(getActivity(), "请先答题！", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    class CommAdapter extends CBaseAdapter<UnitExam.ExamRsult> {

        public CommAdapter() {
            super(getActivity(), mExam.QBList);
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ComHolder holder;
            // A new row is inflated only when there is no view to recycle. Its child views are
            // cached in a ComHolder stored as the row's tag.
            if (convertView == null) {
                holder = new ComHolder();
                convertView = listContainer.inflate(R.layout.listitem_exam_choice, null);

                holder.ll_rootview = convertView.findViewById(R.id.ll_rootview);
                holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
                convertView.setTag(holder);
            } else {
                holder = (ComHolder) convertView.getTag();
            }
            UnitExam.ExamRsult e = listItems.get(position);
            holder.item_name.setText(e.name);
            holder.ll_rootview.setSelected(e.isSelect);
            // Every row shows the exam's own picture, not a picture per option.
            if (!TextUtils.isEmpty(mExam.picture)) {
                holder.item_img.setVisibility(View.VISIBLE);
                imageLoader.displayImage(mExam.picture, holder.item_img, itemOptions);
            } else {
                holder.item_img.setVisibility(View.GONE);
            }

            // In result mode the labels are: selected and correct, "answered correctly"; selected
            // but wrong, "your choice"; unselected but correct, "correct answer". Any other row
            // gets no label.
            if (isShowResult) {
                holder.tv_result.setVisibility(View.VISIBLE);
                if (e.isSelect && e.type == 1) {
                    holder.tv_result.setSelected(true);
                    holder.tv_result.setText("回答正确");
                } else if (e.isSelect && e.type != 1) {
                    holder.tv_result.setSelected(false);
                    holder.tv_result.setText("你的选择");
                } else if (!e.isSelect && e.type == 1) {
                    holder.tv_result.setSelected(true);
                    holder.tv_result.setText("正确答案");
                } else {
                    holder.tv_result.setVisibility(View.GONE);
                }
            } else
                holder.tv_result.setVisibility(View.GONE);
            // A fresh listener is made on each bind, bound to this position's option and holder.
            convertView.setOnClickListener(OnClick(e, holder));
            return convertView;
        }

        // 多选时切换选中状态，单选时只保留当前项
        private View.OnClickListener OnClick(final UnitExam.ExamRsult e, final ComHolder holder) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With two correct options, tapping a selected option unselects it. With one,
                    // tapping B after A clears A and selects B.
                    if (isChoice.size() > 1) {
                        e.isSelect = !e.isSelect;
                    } else {
                        for (UnitExam.ExamRsult item : mExam.QBList) {
                            item.isSelect = false;
                        }
                        e.isSelect = true;
                    }
                    notifyDataSetChanged();
                    if (showType != 1) {
                    }
                }
            };
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ComHolder {
        View ll_rootview;
        ImageView item_img;
        TextView item_name;
        TextView tv_result;
    }

}
