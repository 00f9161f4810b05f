/*
 * Shows one text tab per grade in a strip that scrolls sideways, and keeps at most one tab
 * selected. notifyDataSetChanged rebuilds the tabs from a list and tags each tab with its index. A
 * tap reads that tag, selects the tab through setCurrentItem, then tells the listener, even when
 * the tab was already selected. mSelectedTabIndex is the selection that both paths share; it is -1
 * for none and is kept across a rebuild while it still fits the new list.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.GradeHome;

import java.util.List;

/**
 * A row of grade tabs (GradeHome.value) that scrolls sideways. A tapped tab becomes the selected
 * one and is reported to the listener; setCurrentItem only selects.
 */
public class TabPageIndicator extends HorizontalScrollView {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private final LinearLayout mTabLayout;
	private OnTabReselectedListener mTabReselectedListener;
	/**
	 * -1 means no tab is selected.
	 */
	private int mSelectedTabIndex = -1;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's index, set when the tabs are built.
			int index = (Integer) view.getTag();
			setCurrentItem(index);
			if (mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(index);
			}
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	/**
	 * Builds one tab per grade.
	 */
	public void notifyDataSetChanged(List<GradeHome> list) {
		mTabLayout.removeAllViews();
		int padding = getResources().getDimensionPixelSize(R.dimen.app2_grade_tab_padding);
		for (int i = 0; i < list.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setText(list.get(i).value);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextColor(getResources().getColorStateList(R.color.app2_grade_tab_text));
			tab.setBackgroundResource(R.drawable.app2_grade_tab_bg);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// A selection past the new list's end is dropped. With 5 tabs, tab 4 selected and a
		// rebuild to 3 grades, the index becomes -1 and no tab is selected.
		if (mSelectedTabIndex >= list.size()) {
			mSelectedTabIndex = -1;
		}
		// The new tab views start unselected, so the kept selection is applied to them again.
		if (mSelectedTabIndex >= 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	/**
	 * Marks the tab at item selected and scrolls it into view.
	 */
	public void setCurrentItem(int item) {
		// Stored even when item is out of range; no tab is then marked selected.
		mSelectedTabIndex = item;
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mTabLayout.getChildAt(i);
			boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				// Centres the tab: scroll x is the tab's left edge minus half the spare width.
				// With a 400 wide view and a tab at left 500 that is 100 wide, x is 500 - 150 =
				// 350. HorizontalScrollView keeps the value inside its scroll range.
				smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
			}
		}
	}
}
