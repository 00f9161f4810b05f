/*
 * Lets the user pick a grade and then one of its units, starting from the grade and unit indexes
 * saved in shared preferences. Grades from AppContext.getGradeHomeList fill a two-column grid, and
 * the chosen grade's units fill a list. mGrade and mUnit hold the current choice and are compared
 * by reference to highlight cells. Picking a grade refills unitList in place, refreshes the unit
 * list and rebuilds the grid. Cancel and the empty space only hide the panel; tv_confirm is public
 * and has no handler in this class, and nothing is saved back to preferences here.
 */
package com.rendaria.lovelearn.ui.dub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeHome;
import com.rendaria.lovelearn.bean.GradeHomeUnit;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.adapter.CBaseAdapter;
import net.ixvetor.app.widget.MtGridLayout;

public class UnitSelectLayout extends RelativeLayout implements LoveLearnSyncImg {

    private UAdapter mAdapter;

    /**
     * This list is only cleared and refilled, never replaced, so it stays the same object UAdapter
     * was built over.
     */
    public List<GradeHomeUnit> unitList = new ArrayList<GradeHomeUnit>();

    /**
     * May stay null if no grades are loaded or the saved indexes fail; since cells match by
     * reference, nothing is highlighted then.
     */
    public GradeHome mGrade;
    public GradeHomeUnit mUnit;

    private ListView base_list;
    private MtGridLayout mt_layout;

    public View tv_confirm;

    public UnitSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.unit_select_layout, this, true);
        initView();
    }

    public UnitSelectLayout(Context context) {
        this(context, null);
    }

    public UnitSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; mGrade and mUnit keep what was picked, so showing it again
                // shows the same choice.
                setVisibility(GONE);
            }
        });

        findViewById(R.id.view_space).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        tv_confirm = findViewById(R.id.tv_confirm);

        try {
            // Example: with saved gradeIndex 1 and unitIndex 5 but only 3 units in that grade,
            // mGrade is set, the get throws, and the catch leaves mUnit null and unitList empty.
            if (AppContext.getGradeHomeList().size() > 0) {
                // Missing keys default to 0, which selects the first grade and its first unit.
                int gradeIndex = AppContext.getStringFromSharePrefs("gradeIndex", 0);
                int unitIndex = AppContext.getStringFromSharePrefs("unitIndex", 0);
                mGrade = AppContext.getGradeHomeList().get(gradeIndex);
                mUnit = mGrade.Unit.get(unitIndex);
                unitList.clear();
                unitList.addAll(mGrade.Unit);
            }
        } catch (Exception e) {

        }

        mt_layout = (MtGridLayout) findViewById(R.id.mt_layout);
        mt_layout.setOrientation(LinearLayout.VERTICAL);
        mt_layout.setColumnCount(2);
        // Existing children are dropped before the adapter is set, the same step repeated when a
        // grade is picked.
        mt_layout.removeAllViews();
        mt_layout.setAdapter(new GridAdapter());

        base_list = (ListView) findViewById(R.id.base_list);
        mAdapter = new UAdapter();
        base_list.setAdapter(mAdapter);
    }

    public class GridAdapter extends CBaseAdapter<GradeHome> {
        public GridAdapter() {
            // Casts the context to Activity, so this layout must be created with an Activity
            // context or construction throws ClassCastException.
            super((Activity) getContext(), AppContext.getGradeHomeList());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 加载adapter到view
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listview_unit_item2, null);
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GradeHome gradeHome = listItems.get(position);

            viewHolder.item_name.setText(gradeHome.value);
            // Highlights only the cell holding the very object in mGrade; an equal but distinct
            // object does not match.
            viewHolder.item_name.setSelected(mGrade == gradeHome);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGrade = gradeHome;
                    // A grade with no units changes mGrade but keeps the previous grade's mUnit
                    // and unit list.
                    if (mGrade.Unit.size() > 0) {
                        mUnit = mGrade.Unit.get(0);
                        unitList.clear();
                        unitList.addAll(mGrade.Unit);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Views are dropped and a fresh GridAdapter is set, so every cell is rebuilt
                    // with the new highlight.
                    mt_layout.removeAllViews();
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
            // Built over unitList; a grade click refills that list and then calls
            // notifyDataSetChanged on this adapter.
            super((Activity) UnitSelectLayout.this.getContext(), unitList);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final GradeHomeUnit unit = listItems.get(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer.inflate(R.layout.listitem_unit_item, null);
                holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_name.setText(unit.name);
            // Example: a unit named "Unit 2" whose dialog is named "Hello" shows "Unit 2   Hello",
            // with the two names joined by three spaces.
            if (unit.getDialog() != null) {
                holder.item_name.setText(String.format("%s   %s", unit.name, unit.getDialog().name));
            }
            // Reference comparison, as for grades.
            holder.item_name.setSelected(unit == mUnit);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only units that isBuy reports as bought can be chosen; any other unit leaves
                    // mUnit unchanged and shows a short toast.
                    if (unit.isBuy()) {
                        mUnit = unit;
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), "本单元未开通", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView item_name;
        }
    }
}
