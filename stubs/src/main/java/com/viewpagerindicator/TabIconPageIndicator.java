package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for TabIconPageIndicator, a fork's class that the served viewpagerindicator 2.4.1.1
 * lacks: a row of tabs showing each page's icon (IconPagerAdapter.getIconResId), the current
 * page's tab selected; a tab click turns the pager to it. It mirrors the library's
 * TabPageIndicator, with an image in place of the tab's text.
 */
public class TabIconPageIndicator extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabIconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The tabs share the width when they fit.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds the tabs from the adapter's count and icons.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView tab = new ImageView(getContext());
			tab.setTag(i);
			tab.setFocusable(true);
			tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (iconAdapter != null) {
				tab.setImageResource(iconAdapter.getIconResId(i));
			}
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		if (mSelectedTabIndex > count - 1) {
			mSelectedTabIndex = count - 1;
		}
		selectTab(mSelectedTabIndex);
		requestLayout();
	}

	// Marks the tab at index selected and scrolls it into view.
	private void selectTab(int index) {
		mSelectedTabIndex = index;
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = mTabLayout.getChildAt(i);
			boolean selected = (i == index);
			child.setSelected(selected);
			if (selected) {
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
