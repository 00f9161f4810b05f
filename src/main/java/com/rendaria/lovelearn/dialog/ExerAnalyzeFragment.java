/*
 * Full-screen dialog for reviewing a finished exercise. A grid header marks each question as
 * correct or wrong, and the list below shows each question with its options and analysis. The
 * question list arrives as a serialized argument set by newInstance and is read back in onCreate,
 * and both adapters are then built on that same list object. The grid is a four-column header view
 * inside the list. The back button dismisses the dialog and also finishes the hosting activity.
 */
package com.rendaria.lovelearn.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.ExerAnswer;
import com.rendaria.lovelearn.bean.ExerData;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.widget.MtGridLayout;

public class ExerAnalyzeFragment extends DialogFragment implements View.OnClickListener {

    private ListView base_list;
    private MtGridLayout mt_layout;
    private ArrayList<ExerData> mList = new ArrayList<>();

    /**
     * The option index wraps with modulo, so a tenth option (index 9) is labeled A again.
     */
    String[] letterFlay = {"A", "B", "C", "D", "E", "F", "G", "H", "I"};

    /**
     * Bundle arguments survive fragment re-creation, unlike constructor parameters, so the list
     * goes through setArguments.
     */
    public static ExerAnalyzeFragment newInstance(ArrayList<ExerData> mList) {
        ExerAnalyzeFragment fragment = new ExerAnalyzeFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        Bundle args = new Bundle();
        args.putSerializable("mList", mList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the field keeps its empty list, so both adapters show nothing.
            mList = (ArrayList<ExerData>) bundle.getSerializable("mList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exer_analyze, null);
        ((TextView) view.findViewById(R.id.head_title)).setText("试题分析");
        view.findViewById(R.id.action_bar_back).setOnClickListener(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The grid is inflated separately and added as a list header, so it scrolls together with
        // the questions.
        View mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.exer_analy_header_layout, null);

        mt_layout = (MtGridLayout) mHeaderView.findViewById(R.id.mt_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mt_layout.setLayoutParams(layoutParams);
        mt_layout.setOrientation(LinearLayout.VERTICAL);
        mt_layout.setColumnCount(4);
        mt_layout.setAdapter(new GridAdapter());

        base_list = (ListView) view.findViewById(R.id.base_list);
        // The header must be added before setAdapter, because older Android versions throw
        // otherwise.
        base_list.addHeaderView(mHeaderView);

        base_list.setAdapter(new CommAdapter(getActivity()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                dismiss();
                // Finishing the activity as well closes the screen that hosts the dialog.
                getActivity().finish();
                break;
        }
    }

    public class CommAdapter extends CBaseAdapter<ExerData> implements LoveLearnSyncImg {

        public CommAdapter(Activity activity) {
            super(activity, mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CommAdapter.ViewHolder viewHolder;
            // Recycled rows reuse their holder, so every field below is set again for each
            // position, including an empty option text, or old content would remain.
            if (convertView == null) {
                viewHolder = new CommAdapter.ViewHolder();
                convertView = listContainer.inflate(R.layout.listview_exer_analyze, null);
                viewHolder.item_index = (TextView) convertView.findViewById(R.id.item_index);
                viewHolder.item_que = (TextView) convertView.findViewById(R.id.item_que);
                viewHolder.item_op = (TextView) convertView.findViewById(R.id.item_op);
                viewHolder.item_ana = (TextView) convertView.findViewById(R.id.item_ana);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommAdapter.ViewHolder) convertView.getTag();
            }
            ExerData e = this.listItems.get(position);
            viewHolder.item_index.setText(String.valueOf(position + 1));
            viewHolder.item_que.setText(e.timu);

            StringBuilder str = new StringBuilder();
            for (int i = 0; i < e.list.size(); i++) {
                ExerAnswer answer = e.list.get(i);
                // dalx 1 gives lettered options such as "A：text" followed by a blank line, and
                // dalx 3 gives matching pairs. Any other type adds no option text.
                if (e.dalx == 1) {
                    str.append(new StringBuilder(String.valueOf(letterFlay[i % letterFlay.length])).append("：").toString())
                            .append(new StringBuilder(String.valueOf(answer.daan)).append('\n').append('\n').toString());
                } else if (e.dalx == 3) {
                    try {
                        // The character class matches one caret, so "left^^right" splits into
                        // left, an empty middle and right; re[0] and re[2] are the two sides. An
                        // answer with fewer than three parts throws, and that option is skipped.
                        String[] re = TextUtils.split(answer.daan, Pattern.compile("[\\^\\^]"));
                        str.append(re[0]).append(" —— ")
                                .append(new StringBuilder(String.valueOf(re[2])).append('\n').append('\n').toString());
                    } catch (Exception e1) {

                    }
                }
            }
            viewHolder.item_op.setText(str);

            viewHolder.item_ana.setText(e.beizhu);
            return convertView;
        }

        class ViewHolder {
            public TextView item_index;
            public TextView item_que;
            public TextView item_op;
            public TextView item_ana;
        }
    }

    public class GridAdapter extends CBaseAdapter<ExerData> implements LoveLearnSyncImg {

        public GridAdapter() {
            super(getActivity(), mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GridAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GridAdapter.ViewHolder();
                convertView = listContainer.inflate(R.layout.fragment_work5_listitem, null);
                viewHolder.item_index = (TextView) convertView.findViewById(R.id.item_index);
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridAdapter.ViewHolder) convertView.getTag();
            }
            ExerData e = this.listItems.get(position);
            viewHolder.item_index.setText(String.valueOf(position + 1));
            // The selected state mirrors correctness, so state-dependent drawables in the item
            // layout can style right and wrong answers differently.
            convertView.setSelected(e.isAnswerTrue);
            if (e.isAnswerTrue) {
                viewHolder.item_name.setText("正确");
            } else {
                viewHolder.item_name.setText("答错");
            }

            return convertView;
        }

        class ViewHolder {
            public TextView item_index;
            public TextView item_name;
        }
    }
}
