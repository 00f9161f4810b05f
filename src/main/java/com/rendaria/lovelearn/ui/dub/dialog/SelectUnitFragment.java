/*
 * A grade-and-unit picker shown as a full-screen translucent dialog. Grade tabs and a cover flow
 * of unit cards are both built from the shared grade list in AppContext. The current grade and
 * unit are held in index fields and mirrored in mGrade and mUnit. Each change of tab or centred
 * card rewrites the header through initData. Tapping a card or the start button reports the chosen
 * grade and unit to the registered OnItemListener and closes the dialog.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

/**
 * 单元选择页面
 */
@SuppressLint("InflateParams")
public class SelectUnitFragment extends DialogFragment implements View.OnClickListener, LoveLearnSyncImg {

    /**
     * Grade tabs filled from the AppContext grade list; reselecting a tab switches the grade and
     * resets the unit to the first one.
     */
    public TabPageIndicator rec_dub_all;
    private FancyCoverFlow fancyCoverFlow;
    private ComAdapter mAdapter;

    private GradeHome mGrade;
    private GradeHomeUnit mUnit;
    private int mGradeIndex = 0;
    private int mUnitIndex = 0;

    private TextView tv_grade_name, tv_unit_name, tv_is_buy, tv_index, tv_more, tv_grade_explain, tv_unit_goal;
    private ImageView iv_img;
    /**
     * Two separate span instances are needed because setSpan with an object that is already
     * attached moves it instead of adding a second range, so one shared span could colour only one
     * number.
     */
    private ForegroundColorSpan mColorSpan = new ForegroundColorSpan(Color.parseColor("#00a1e9"));
    private ForegroundColorSpan mColorSpan2 = new ForegroundColorSpan(Color.parseColor("#00a1e9"));
    /**
     * Card width in pixels, read once in initView and applied to every newly inflated card in
     * ComAdapter.
     */
    private int unit_w_size;

    /**
     * The indices travel in the arguments bundle so that onCreate can read them back when the
     * fragment is recreated; the translucent no-title theme makes the dialog fill the screen.
     */
    public static SelectUnitFragment newInstance(int gradeIndex, int unitIndex) {
        SelectUnitFragment title = new SelectUnitFragment();
        title.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle args = new Bundle();
        args.putInt("mGradeIndex", gradeIndex);
        args.putInt("mUnitIndex", unitIndex);
        title.setArguments(args);
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGradeIndex = getArguments().getInt("mGradeIndex");
            mUnitIndex = getArguments().getInt("mUnitIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_unit, null);
        view.findViewById(R.id.action_bar_back).setOnClickListener(this);

        initView(view, inflater);
        return view;
    }

    private void initView(View view, LayoutInflater inflater) {
        unit_w_size = AppContext.getImagesPixels(R.dimen.unit_w_size);

        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        tv_unit_goal = (TextView) view.findViewById(R.id.tv_unit_goal);
        tv_unit_name = (TextView) view.findViewById(R.id.tv_unit_name);
        tv_is_buy = (TextView) view.findViewById(R.id.tv_is_buy);
        tv_index = (TextView) view.findViewById(R.id.tv_index);

        tv_grade_name = (TextView) view.findViewById(R.id.tv_grade_name);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        tv_grade_explain = (TextView) view.findViewById(R.id.tv_grade_explain);

        rec_dub_all = (TabPageIndicator) view.findViewById(R.id.rec_dub_all);
        rec_dub_all.notifyDataSetChanged(AppContext.getGradeHomeList());
        rec_dub_all.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int selectItem) {
                // mGrade is replaced before notifyDataSetChanged because ComAdapter reads mGrade
                // directly for its count and items.
                mGradeIndex = selectItem;
                mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
                mAdapter.notifyDataSetChanged();
                // The unit index is reset before initData so it stays in range for the new grade,
                // which may have fewer units than the old one.
                mUnitIndex = 0;
                initData();
                // The selection is posted so it runs after the cover flow has re-laid out its
                // items for the new grade.
                fancyCoverFlow.post(new Runnable() {
                    @Override
                    public void run() {
                        fancyCoverFlow.setSelection(mUnitIndex);
                    }
                });
            }
        });

        fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.fancyCoverFlow);
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        fancyCoverFlow.setActionDistance(FancyCoverFlow.ACTION_DISTANCE_AUTO);
        // The cover flow takes a quarter of the screen height, the same height each card gets in
        // getCoverFlowItem.
        fancyCoverFlow.getLayoutParams().height = AppContext.getInstance().getScreenHeight() / 4;
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Scrolling a card to the centre only updates the header; nothing is reported
                // until a tap or the start button.
                mUnitIndex = position;
                initData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUnitIndex = position;
                // The grade and unit are re-read from the shared list so the listener receives the
                // objects at the tapped position, not whatever initData last cached.
                mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
                mUnit = mGrade.Unit.get(mUnitIndex);
                listener.OnItem(mGradeIndex, mUnitIndex, mGrade, mUnit);
                SelectUnitFragment.this.dismiss();
            }
        });
        view.findViewById(R.id.tv_start).setOnClickListener(this);
        // With an empty grade list no adapter is set and the header stays blank; mGrade must be
        // assigned before setAdapter because the adapter's getCount reads it.
        if (AppContext.getGradeHomeList().size() > 0) {
            mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
            mAdapter = new ComAdapter();
            fancyCoverFlow.setAdapter(mAdapter);
            initData();
            // Both selections are posted so they apply after the first layout pass, when the tabs
            // and cover flow have children to select.
            rec_dub_all.post(new Runnable() {

                @Override
                public void run() {
                    rec_dub_all.setCurrentItem(mGradeIndex);
                }
            });
            fancyCoverFlow.post(new Runnable() {
                @Override
                public void run() {
                    fancyCoverFlow.setSelection(mUnitIndex);
                }
            });
        }

    }

    private void initData() {
        // A grade without units leaves the header showing the previous grade's values.
        if (mGrade.Unit.size()>0) {
            mUnit = mGrade.Unit.get(mUnitIndex);
            tv_grade_name.setText(mGrade.value);
            tv_grade_explain.setText(mGrade.explain);

            tv_unit_name.setText(mUnit.name);
            if (mUnit.isBuy()) {
                tv_is_buy.setText("已开通");
            } else {
                tv_is_buy.setText("未开通");
            }

            // The position is shown 1-based, e.g. index 2 of 8 units gives "3/8".
            tv_index.setText(String.format("%s/%s", mUnitIndex + 1, mGrade.Unit.size()));
            ImageLoader.getInstance().displayImage(mUnit.toppicture, iv_img, suOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Scales the banner to full screen width while keeping its aspect ratio; a
                        // 600×300 image on a 1080-pixel-wide screen gets height 1080*300/600 =
                        // 540. Multiplying before dividing avoids integer truncation of the ratio.
                        iv_img.getLayoutParams().height = AppContext.getInstance().getScreenWidth() * loadedImage.getHeight() / loadedImage.getWidth();
                    }
                }
            });
            // If building the spans throws, the goal text keeps its previous value.
            try {
                // The offsets follow the format string: two prefix characters, then the word
                // count, then four characters up to the comma. For word "30" and zsd "5" the text
                // is "学习30个单词,5个知识点", the first span covers 2..4 and start = 2+2+4 = 8, so the
                // second covers 8..9.
                SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("学习%s个单词,%s个知识点", mUnit.word, mUnit.zsd));
                ssb.setSpan(mColorSpan, 2, 2 + mUnit.word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = 2 + mUnit.word.length() + 4;
                ssb.setSpan(mColorSpan2, start, start + mUnit.zsd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_unit_goal.setText(ssb);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adapter over the units of the current mGrade; because it reads the field on every call, a
     * grade change needs only notifyDataSetChanged.
     */
    class ComAdapter extends FancyCoverFlowAdapter {
        protected LayoutInflater listContainer;

        public ComAdapter() {
            listContainer = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return mGrade.Unit.size();
        }

        @Override
        public Object getItem(int position) {
            return mGrade.Unit.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {
            // View holder pattern: lookups are done once per inflated card and cached in the tag
            // for recycled views.
            CViewHolder holder = null;
            if (reuseableView == null) {
                holder = new CViewHolder();
                reuseableView = listContainer.inflate(R.layout.listitem_unit_card, null);
                reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(unit_w_size, AppContext.getInstance().getScreenHeight() / 4));
                holder.ll_lock = reuseableView.findViewById(R.id.ll_lock);
                holder.iv_img = (ImageView) reuseableView.findViewById(R.id.iv_img);
                holder.ll_progress = reuseableView.findViewById(R.id.ll_progress);
                holder.download_progress = (ProgressBar) reuseableView.findViewById(R.id.download_progress);
                holder.tv_progress = (TextView) reuseableView.findViewById(R.id.tv_progress);
                holder.tv_score = (TextView) reuseableView.findViewById(R.id.tv_score);
                reuseableView.setTag(holder);
            } else {
                holder = (CViewHolder) reuseableView.getTag();
            }

            GradeHomeUnit item = mGrade.Unit.get(position);
            ImageLoader.getInstance().displayImage(item.logopicture, holder.iv_img, itemOptions);

            // All optional parts are hidden first because a recycled card still carries the state
            // of the unit it last showed.
            holder.ll_lock.setVisibility(View.GONE);
            holder.ll_progress.setVisibility(View.GONE);
            holder.tv_score.setVisibility(View.GONE);
            // Bought units show progress and, only when above zero, a score; other units show the
            // lock overlay instead.
            if (item.isBuy()) {
                holder.ll_progress.setVisibility(View.VISIBLE);
                if (item.getScore() > 0) {
                    holder.tv_score.setVisibility(View.VISIBLE);
                    holder.tv_score.setText(item.getScore() + "分");
                }
                holder.tv_progress.setText(item.getSchedule());
                try {
                    // The maximum is set before the progress so the progress is not clamped
                    // against an older maximum.
                    holder.download_progress.setMax(item.getScheduleProgress());
                    holder.download_progress.setProgress(item.getScheduleSum());
                } catch (Exception e) {

                }
            } else {
                holder.ll_lock.setVisibility(View.VISIBLE);
            }

            return reuseableView;
        }

        class CViewHolder {
            ImageView iv_img;
            View ll_lock, ll_progress;
            ProgressBar download_progress;
            TextView tv_progress, tv_score;
        }
    }

    /**
     * Must be set before the user taps a card or the start button, since both call it without a
     * check.
     */
    OnItemListener listener;

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public interface OnItemListener {
        public void OnItem(int gradeIndex, int unitIndex, GradeHome grade, GradeHomeUnit unit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                dismiss();
                break;

            case R.id.tv_start:
                // Reports the unit currently shown in the header, which initData set from the
                // centred card.
                listener.OnItem(mGradeIndex, mUnitIndex, mGrade, mUnit);
                dismiss();
                break;

            case R.id.tv_more:
                // The current label decides the direction: from the first label the cover flow is
                // hidden and the label flips, and the next click restores both.
                if (TextUtils.equals(tv_more.getText().toString(), "更多")) {
                    tv_more.setText("收起");
                    fancyCoverFlow.setVisibility(View.GONE);
                } else {
                    tv_more.setText("更多");
                    fancyCoverFlow.setVisibility(View.VISIBLE);
                }

                break;
        }
    }
}
