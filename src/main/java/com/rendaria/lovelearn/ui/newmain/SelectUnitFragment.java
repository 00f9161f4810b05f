/*
 * Shows a full-screen dialog for picking a course unit: grade tabs come from AppContext's grade
 * list, and the list below shows the selected grade's units under a header whose grade explanation
 * folds to one line. mGradeIndex and mUnitIndex start from the fragment arguments and are shared
 * by the tab handler, the row clicks and the refresh after an open request, while the adapter
 * reads mGrade live. Tapping a row saves the indices for opened units and then reports the tap to
 * the OnItemListener. Rows for units the teacher has not opened carry a button that asks the
 * server to open the unit and then reloads the grade list.
 */
package com.rendaria.lovelearn.ui.newmain;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;
import com.rendaria.lovelearn.ui.dub.dialog.TabPageIndicator;
import com.rendaria.lovelearn.widget.CommonDialog;
import com.rendaria.lovelearn.widget.RoundImageView;

import java.util.ArrayList;

import net.ixvetor.app.OperationResponseHandler;
import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.bean.LLUser;

/**
 * 开通课程
 */
@SuppressLint("InflateParams")
public class SelectUnitFragment extends DialogFragment implements OnClickListener, LoveLearnSyncImg {

    /**
     * Receives the grade and unit positions, together with the objects they point to, when a unit
     * row is tapped.
     */
    public interface OnItemListener {
        public void OnItem(int gradeIndex, int unitIndex, GradeHome grade, GradeHomeUnit unit);
    }

    /**
     * Must be set before any unit row is tapped, because the row click calls it directly.
     */
    OnItemListener listener;

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    /**
     * Positions into AppContext's grade list and into the current grade's Unit list; both are 0
     * when the arguments are missing.
     */
    private Integer mGradeIndex = 0;
    private Integer mUnitIndex = 0;

    private GradeHome mGrade;
    private GradeHomeUnit mUnit;

    private ListView base_list;
    private ComAdapter mAdapter;
    private TextView tv_more, tv_grade_explain;

    /**
     * Read once when the fragment object is created; its teacherhead supplies the avatar on every
     * unit row.
     */
    private LLUser LL = AppContext.getInstance().getUser_2();

    /**
     * The indices travel in the arguments Bundle, so onCreate restores them when the system
     * recreates the fragment; the theme gives the dialog a translucent window with no title bar.
     */
    public static SelectUnitFragment newInstance(int gradeIndex, int unitIndex) {
        SelectUnitFragment f = new SelectUnitFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar);
        Bundle b = new Bundle();
        b.putInt("mGradeIndex", gradeIndex);
        b.putInt("mUnitIndex", unitIndex);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGradeIndex = getArguments().getInt("mGradeIndex", 0);
            mUnitIndex = getArguments().getInt("mUnitIndex", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_unit_list, null);
        view.findViewById(R.id.action_bar_back).setOnClickListener(this);
        initView(view, inflater);
        return view;
    }

    public TabPageIndicator rec_dub_all;

    private void initView(final View view, final LayoutInflater inflater) {
        rec_dub_all = (TabPageIndicator) view.findViewById(R.id.rec_dub_all);
        // The tabs are built from the same list that mGradeIndex indexes, so a tab position equals
        // a grade index.
        rec_dub_all.notifyDataSetChanged(AppContext.getGradeHomeList());
        rec_dub_all.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            // The adapter reads mGrade.Unit on every call, so updating mGrade and notifying is
            // enough to show the new grade's units; the unit index resets to 0 before initData so
            // it cannot point past the new grade's list.
            @Override
            public void onTabReselected(int position) {
                mGradeIndex = position;
                mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
                mAdapter.notifyDataSetChanged();

                mUnitIndex = 0;
                initData();
            }
        });

        View mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_select_unit_head, null);
        tv_more = (TextView) mHeaderView.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        tv_grade_explain = (TextView) mHeaderView.findViewById(R.id.tv_grade_explain);
        // The explanation starts collapsed; tv_more toggles it in onClick.
        tv_grade_explain.setMaxLines(1);


        base_list = (ListView) view.findViewById(R.id.base_list);
        // The header takes list position 0, which the scroll listener relies on.
        base_list.addHeaderView(mHeaderView);
        // With an empty grade list no adapter is attached and no tab is highlighted.
        if (AppContext.getGradeHomeList().size() > 0) {
            mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
            mAdapter = new ComAdapter();
            base_list.setAdapter(mAdapter);

            initData();
            // 默认高亮
            rec_dub_all.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the highlight is applied after the tab strip has been laid out.
                    rec_dub_all.setCurrentItem(mGradeIndex);
                }
            });
        }


        base_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Once the header has scrolled out of view, the explanation collapses again and
                // the label returns to 展开, so the next tap on it expands.
                if (firstVisibleItem != 0) {
                    tv_more.setText("展开");
                    tv_grade_explain.setMaxLines(1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on every resume, so on first showing the adapter set in initView
        // is replaced at once; rebuilding picks up a grade list that AppContext replaced while
        // paused, and mGradeIndex keeps the grade last chosen.
        if (AppContext.getGradeHomeList().size() > 0) {
            mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
            mAdapter = new ComAdapter();
            base_list.setAdapter(mAdapter);

            initData();
            // 默认高亮
            rec_dub_all.post(new Runnable() {
                @Override
                public void run() {
                    rec_dub_all.setCurrentItem(mGradeIndex);
                }
            });
        }
    }

    private void initData() {
        // If the grade has no units, mUnit and the explanation text keep their previous values;
        // otherwise mUnitIndex must be below the unit count, e.g. index 3 with 2 units throws.
        if (mGrade.Unit.size() > 0) {
            mUnit = mGrade.Unit.get(mUnitIndex);
            tv_grade_explain.setText(mGrade.explain); //课程说明
        }
    }

    /**
     * The superclass gets only the grade's list at construction time; getCount, getItem and
     * getView all go through mGrade.Unit, so the rows follow whichever grade mGrade holds at the
     * moment.
     */
    class ComAdapter extends CBaseAdapter<GradeHomeUnit> {

        protected LayoutInflater listContainer;

        public ComAdapter() {
            super(SelectUnitFragment.this.getActivity(), mGrade.Unit);
            listContainer = LayoutInflater
                    .from(SelectUnitFragment.this.getActivity());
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            CViewHolder holder;
            if (convertView == null) {
                holder = new CViewHolder();
                convertView = listContainer.inflate(
                        R.layout.listview_unit_layout, null);
                holder.item_icon = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                holder.item_freeunit = (ImageView) convertView
                        .findViewById(R.id.item_freeunit);
                holder.ll_progress = convertView
                        .findViewById(R.id.ll_progress);
                holder.download_progress = (ProgressBar) convertView
                        .findViewById(R.id.download_progress);
                holder.tv_progress = (TextView) convertView
                        .findViewById(R.id.tv_progress);
                holder.tv_score = (TextView) convertView
                        .findViewById(R.id.tv_score);
                holder.tv_isbuy = (TextView) convertView
                        .findViewById(R.id.tv_isbuy);
                holder.send_teacheropen = (TextView) convertView
                        .findViewById(R.id.send_teacheropen);
                holder.tv_u_name = (TextView) convertView
                        .findViewById(R.id.tv_u_name);
                holder.tv_a_name = (TextView) convertView
                        .findViewById(R.id.tv_a_name);

                holder.image_head = (RoundImageView) convertView
                        .findViewById(R.id.image_head);

                convertView.setTag(holder);
            } else {
                holder = (CViewHolder) convertView.getTag();
            }

            final GradeHomeUnit e = mGrade.Unit.get(position);

            // Only the first unit shows the free badge.
            if (position == 0) {
                holder.item_freeunit.setVisibility(View.VISIBLE);
            } else {
                holder.item_freeunit.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(e.logopicture, holder.item_icon,
                    itemOptions);
            holder.ll_progress.setVisibility(View.GONE);
            holder.tv_score.setVisibility(View.GONE);

            // In effect, position 0 hides both the avatar and the apply button, and every later
            // row shows the apply button when teaopen is 0 and the teacher avatar otherwise.
            if (e.teaopen == 0 && position > 0) {  // 当前课程讲师未开通
                if (position == 0) {
                    holder.image_head.setVisibility(View.GONE);
                    holder.send_teacheropen.setVisibility(View.GONE);
                } else {
                    holder.image_head.setVisibility(View.GONE);
                    holder.send_teacheropen.setVisibility(View.VISIBLE);
                }
            } else {
                if (position == 0) {
                    holder.image_head.setVisibility(View.GONE);
                    holder.send_teacheropen.setVisibility(View.GONE);
                } else {
                    holder.image_head.setVisibility(View.VISIBLE);
                    holder.send_teacheropen.setVisibility(View.GONE);
                }
            }

            // The selected state is set for units not yet opened and cleared for opened ones, so a
            // recycled row never keeps the state of another unit.
            if (e.isBuy()) {
                holder.tv_isbuy.setSelected(false);
                holder.tv_isbuy.setText("已开通");
            } else {
                holder.tv_isbuy.setSelected(true);
                holder.tv_isbuy.setText("未开通");
            }

            holder.image_head.setRectAdius(80);
            // An empty or null teacherhead falls back to the bundled default avatar.
            if (TextUtils.isEmpty(LL.teacherhead)) {
                holder.image_head.setImageResource(R.drawable.ic_default_avatar);
            } else {
                ImageLoader.getInstance().displayImage(LL.teacherhead, holder.image_head);
            }

            // The listener is bound again on each getView because the row may be recycled from
            // another unit; it captures this row's unit.
            holder.send_teacheropen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnitApplyOpen(e.gid);
                }
            });
            holder.tv_u_name.setText(e.name);
            // Without a dialog, the second line keeps whatever text the recycled view already had.
            if (e.getDialog() != null) {
                holder.tv_a_name.setText(e.getDialog().name);
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUnitIndex = position;
                    mUnit = e;
                    // Only opened units are remembered in shared preferences; the listener is told
                    // about every tapped unit, opened or not.
                    if (mUnit.isBuy()) {
                        AppContext.saveStringToSharePrefs("gradeIndex",
                                mGradeIndex);
                        AppContext.saveStringToSharePrefs("unitIndex",
                                mUnitIndex);
                    }
                    listener.OnItem(mGradeIndex, mUnitIndex, mGrade, mUnit);
                }
            });
            return convertView;
        }

        class CViewHolder {
            ImageView item_icon, item_freeunit;
            View ll_progress;
            ProgressBar download_progress;
            TextView tv_progress, tv_score, tv_isbuy, send_teacheropen, tv_u_name, tv_a_name;

            RoundImageView image_head;
        }
    }

    private void UnitApplyOpen(String unitgid) {
        // The open request goes to the server through AppContext; code 200 brings up a
        // confirmation dialog, and any other code shows the returned text as a toast.
        AppContext.getInstance().UnitApplyOpen(unitgid, new OperationResponseHandler(getActivity(), true) {
            @Override
            public void onSuccess(int code, String result) throws Exception {
                if (code == 200) {
                    new CommonDialog(getActivity()).builder("", 0)
                            .setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming reloads the grade list so the unit's new state
                                    // shows in the rows.
                                    AppContext.getInstance().UnitNameGet(new OperationResponseHandler(getActivity(), true) {
                                        @Override
                                        public void onSuccess(int code, String result) throws Exception {
                                            JSONObject jre = JSON.parseObject(result);
                                            String url = jre.getString("url");
                                            ArrayList<GradeHome> list = new ArrayList<GradeHome>();
                                            list.addAll(JSON.parseArray(jre.getString("list"), GradeHome.class));

                                            // Picture paths come back relative and get the
                                            // response's url as a prefix, e.g. url "img/" and
                                            // logopicture "u1.png" give "img/u1.png".
                                            for (GradeHome e : list) {
                                                for (GradeHomeUnit gh : e.Unit) {
                                                    gh.toppicture = url + gh.toppicture;
                                                    gh.logopicture = url + gh.logopicture;
                                                }
                                            }
                                            // An empty response leaves the stored list untouched.
                                            if (list.size() > 0) {
                                                AppContext.setGradeHomeList(list);
                                            }

                                            // The grade at the same index is taken from the
                                            // refreshed list; mUnitIndex and mUnit keep their old
                                            // values.
                                            mGrade = AppContext.getGradeHomeList().get(mGradeIndex);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }).show();
                } else {
                    LOG.toast_S(getActivity(), result);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_back:
                // Shown as a dialog (HomeFragment) only the dialog closes; as the content of
                // SelectUnitActivity the screen closes.
                if (getShowsDialog()) {
                    dismiss();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.tv_more:
                // The label text holds the toggle state: 展开 means collapsed, and anything else
                // means expanded.
                if (TextUtils.equals(tv_more.getText().toString(), "展开")) {
                    tv_more.setText("收起");
                    // Expanding lifts the line limit to the full line count the text view reports.
                    tv_grade_explain.setMaxLines(tv_grade_explain.getLineCount());
                } else {
                    tv_more.setText("展开");
                    tv_grade_explain.setMaxLines(1);
                }
                break;
        }
    }

}
