/*
 * Builds one course section as an inflated view: an icon, a title, a "more" click area and a
 * horizontal list whose height is set by the factory used. A caller creates the helper with a
 * factory, sets the listeners, calls getView and then calls setAdapter. getView reads the "more"
 * listener when it runs, and setAdapter reads the item listener and does nothing before getView.
 */
package com.rendaria.lovelearn.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.common.UIHelper;

import net.ixvetor.app.widget.HorizontalListView;

public class CourseListViewHelper {
    private View mRootView;
    private Context mContext = null;
    private View.OnClickListener mMoreListener;
    private AdapterView.OnItemClickListener mItemClickListener;
    private int iconResId, imageHeight;
    private ImageView ivIcon;
    private String title;

    public static CourseListViewHelper createInstance(Context context, int icon, String title) {
        CourseListViewHelper courseViewHelper = new CourseListViewHelper();
        courseViewHelper.mContext = context;
        courseViewHelper.title = title;
        courseViewHelper.iconResId = icon;
        // The list height is element [1] of UIHelper.getImagesPixels.
        courseViewHelper.imageHeight = UIHelper.getImagesPixels(context)[1];
        return courseViewHelper;
    }

    public static CourseListViewHelper createWidthInstance(Context context, int icon, String title) {
        CourseListViewHelper courseViewHelper = new CourseListViewHelper();
        courseViewHelper.mContext = context;
        courseViewHelper.title = title;
        courseViewHelper.iconResId = icon;
        // This factory uses element [0] of getImagesPixels plus the item_txt_total_padding
        // dimension as the list height.
        courseViewHelper.imageHeight = UIHelper.getImagesPixels(context)[0] + context.getResources().getDimensionPixelOffset(R.dimen.item_txt_total_padding);
        return courseViewHelper;
    }

    /**
     * This must be called before getView, because setBtn binds whatever listener is set when it
     * runs.
     */
    public void setMoreCourseBtnListener(View.OnClickListener listener) {
        mMoreListener = listener;
    }

    public void setItemCourseBtnListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Each call inflates a new root and replaces mRootView, so setAdapter acts on the latest view.
     * It returns null only when no context was set, as with the plain constructor.
     */
    public View getView() {
        if (mContext != null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.listitem_course_list_layout, null);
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

    public void setAdapter(BaseAdapter adapter) {
        if (mRootView != null && adapter != null) {
            HorizontalListView gridView = (HorizontalListView) mRootView.findViewById(R.id.horizontial_lv);
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // The list height is replaced by imageHeight from the factory. This overrides the
            // height from the layout.
            params.height = imageHeight;
            gridView.setAdapter(adapter);
            // The item listener is read now, so setItemCourseBtnListener must be called before
            // this.
            gridView.setOnItemClickListener(mItemClickListener);
            adapter.notifyDataSetChanged();
        }
    }
}
