/*
 * Shows a dialog for choosing a unit: the grades sit in a two-column grid, and the units of the
 * chosen grade sit in a list below it. Its input comes through static fields that newInstance
 * sets, so the latest call decides what every instance shows. StudentOpen preselects the first
 * grade when the view is built, and a tap on a grid cell swaps the unit list to that grade.
 * Tapping a unit's open area posts a NewSelectUnit event on EventBus with the current grade and
 * unit and closes the dialog; tapping view_space only closes it.
 */
package com.rendaria.lovelearn.ui.newmain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.AppActionEvent;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.bean.StudentOpenUnit;
import com.rendaria.lovelearn.common.LOG;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.widget.MtGridLayout;

/**
 * 选择单元
 */
@SuppressLint("InflateParams")
public class UnitSelectFragment extends DialogFragment implements LoveLearnSyncImg {

    public GradeHome mGrade;
    public GradeHomeUnit mUnit;

    public StudentOpenUnit stuOpen;
    /**
     * Static and handed straight to GridAdapter, so the grid shows the list from the latest
     * newInstance call rather than one kept per fragment.
     */
    public static ArrayList<GradeHome> list = new ArrayList<GradeHome>();
    /**
     * stuUnit is the unit name that the unit list highlights.
     */
    public static String stuGid, stuUnit;

    private MtGridLayout mt_layout;
    private ListView base_list;
    private UAdapter mAdapter;

    /**
     * UAdapter wraps this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    public List<GradeHomeUnit> unitList = new ArrayList<GradeHomeUnit>();
    public List<StudentOpenUnit> stuOpenList = new ArrayList<StudentOpenUnit>();

    /**
     * Nothing goes into the arguments Bundle; the values live only in the static fields.
     */
    public static UnitSelectFragment newInstance(ArrayList<GradeHome> grade, String gid, String name) {
        UnitSelectFragment f = new UnitSelectFragment();
        f.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        list = grade;
        stuGid = gid;
        stuUnit = name;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_unit_select, null);
        initView(view, inflater);

        // Called after initView because it needs mAdapter and mt_layout to exist.
        StudentOpen();

        return view;
    }

    private void initView(final View view, final LayoutInflater inflater) {
        // A tap here closes the dialog without posting any event.
        view.findViewById(R.id.view_space).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        mt_layout = (MtGridLayout) view.findViewById(R.id.mt_layout);
        mt_layout.setOrientation(LinearLayout.VERTICAL);
        // Two columns; the grade cells are rebuilt whenever a new GridAdapter is set.
        mt_layout.setColumnCount(2);
        mt_layout.removeAllViews();
        mt_layout.setAdapter(new GridAdapter());


        base_list = (ListView) view.findViewById(R.id.base_list);
        mAdapter = new UAdapter();
        base_list.setAdapter(mAdapter);

    }


    /**
     * Preselects the first grade and its first unit, if it has one. With
     * an empty list, both lists stay empty.
     */
    private void StudentOpen() {
        if (list.size() > 0) {
            mGrade = list.get(0);
            mUnit = mGrade.Unit.size() > 0 ? mGrade.Unit.get(0) : null;

            unitList.clear();
            unitList.addAll(mGrade.Unit);
            mAdapter.notifyDataSetChanged();

            mt_layout.removeAllViews();
            mt_layout.setAdapter(new GridAdapter());
        }
    }


    public class GridAdapter extends CBaseAdapter<GradeHome> {

        public GridAdapter() {
            // Backed by the static list, so the grade cells follow the latest newInstance input.
            super((Activity) UnitSelectFragment.this.getContext(), list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listview_unit_item2, null);
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GradeHome e = listItems.get(position);
            viewHolder.item_name.setText(e.value);
            // The highlight compares object identity with mGrade, so only the grade object last
            // chosen is marked.
            viewHolder.item_name.setSelected(mGrade == e);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    mGrade = e;
                    // A grade without units moves the grid highlight and empties the unit rows.
                    mUnit = mGrade.Unit.size() > 0 ? mGrade.Unit.get(0) : null;
                    unitList.clear();
                    unitList.addAll(mGrade.Unit);
                    mAdapter.notifyDataSetChanged();
                    mt_layout.removeAllViews();
                    // A fresh adapter redraws every cell, which moves the highlight to the tapped
                    // grade.
                    mt_layout.setAdapter(new GridAdapter());
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView item_name;
        }
    }

    class UAdapter extends CBaseAdapter<GradeHomeUnit> {
        public UAdapter() {
            super((Activity) UnitSelectFragment.this.getContext(), unitList);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final GradeHomeUnit e = listItems.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listitem_unit_item_new, null);
                holder.ll_open = (RelativeLayout) convertView.findViewById(R.id.ll_open);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
                holder.item_open = (TextView) convertView.findViewById(R.id.item_open);
                holder.item_open_no = (TextView) convertView.findViewById(R.id.item_open_no);
                holder.item_point = (TextView) convertView.findViewById(R.id.item_point);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_name.setText(e.name);
            if (e.getDialog() != null) {
                holder.item_title.setText(e.getDialog().name);
            }
            // The highlight matches by name only, so any row whose name equals stuUnit is marked,
            // e.g. stuUnit "Unit 1" marks every row named "Unit 1" in whichever grade is shown.
            holder.item_name.setSelected(TextUtils.equals(stuUnit, e.name));
            holder.item_title.setSelected(TextUtils.equals(stuUnit, e.name));

            // Exactly one of the two open labels is visible, chosen by isBuy.
            if (e.isBuy()) {
                holder.item_open.setVisibility(View.VISIBLE);
                holder.item_open_no.setVisibility(View.GONE);
            } else {
                holder.item_open.setVisibility(View.GONE);
                holder.item_open_no.setVisibility(View.VISIBLE);
            }

            // Only the ll_open area reacts; the event carries mGrade, the grade that filled
            // unitList, together with this row's unit.
            holder.ll_open.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    LOG.v("NewSelectUnit = " + e.name);
                    EventBus.getDefault().post(new AppActionEvent(AppActionEvent.EventType.NewSelectUnit, mGrade, e));

                    UnitSelectFragment.this.dismiss();
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView item_name, item_title, item_open, item_open_no, item_point;
            RelativeLayout ll_open;
        }
    }
}
