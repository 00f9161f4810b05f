/*
 * Builds one course section as an inflated view: an icon, a title, a "more" click area and a grid
 * that does not scroll by itself. A caller uses createInstance, sets the listeners, calls getView,
 * then calls one of the setAdapter overloads. getView binds the "more" listener as it is at that
 * moment. setAdapter binds the item listener and does nothing before getView has created the root
 * or when the adapter is null.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

import net.ixvetor.app.widget.NoScrollGridView;

public class CourseViewHelper {
    private View mRootView;
    private Context mContext = null;
    private View.OnClickListener mMoreListener;
    private AdapterView.OnItemClickListener mItemClickListener;
    private int iconResId;
    private ImageView ivIcon;
    private String title;

    public static CourseViewHelper createInstance(Context context, int icon, String title) {
        CourseViewHelper courseViewHelper = new CourseViewHelper();
        courseViewHelper.mContext = context;
        courseViewHelper.title = title;
        courseViewHelper.iconResId = icon;
        return courseViewHelper;
    }

    public void setMoreCourseBtnListener(View.OnClickListener listener) {
        mMoreListener = listener;
    }

    public void setItemCourseBtnListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Each call inflates a new root that replaces the last one. It returns null if the helper was
     * built without a context.
     */
    public View getView() {
        if (mContext != null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_layout, null);
            setIco();
            setTitle();
            setBtn();
            return mRootView;
        } else {
            return null;
        }
    }

    private void setIco() {
        ivIcon = (ImageView) mRootView.findViewById(R.id.ico);
        ivIcon.setImageResource(iconResId);
    }

    private void setTitle() {
        TextView tvTitle = (TextView) mRootView.findViewById(R.id.title);
        tvTitle.setText(title);
    }

    private void setBtn() {
        mRootView.findViewById(R.id.more_layout).setOnClickListener(mMoreListener);
    }

    /**
     * The column count from the layout stays in use here.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mRootView != null && adapter != null) {
            NoScrollGridView gridView = (NoScrollGridView) mRootView.findViewById(R.id.course_view);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(mItemClickListener);
            adapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(BaseAdapter adapter, int numColumns) {
        if (mRootView != null && adapter != null) {
            NoScrollGridView gridView = (NoScrollGridView) mRootView.findViewById(R.id.course_view);
            // This overload sets the column count before the adapter, so the first layout already
            // uses it. For example, 3 lays the items out three per row.
            gridView.setNumColumns(numColumns);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(mItemClickListener);
            adapter.notifyDataSetChanged();
        }
    }
}
