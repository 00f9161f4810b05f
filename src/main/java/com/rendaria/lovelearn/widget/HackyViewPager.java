/*
 * Guards ViewPager's two touch entry points. When setScrollable(false) has been called, both
 * return false before ViewPager sees the event. Otherwise the event goes to ViewPager, and an
 * IllegalArgumentException it throws is caught and the event counts as not handled.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for zoomable pages. Multi-touch zoom inside a page can make ViewPager throw
 * IllegalArgumentException ("pointerIndex out of range"); the event is then dropped. Paging by
 * touch can be turned off with setScrollable(false), leaving setCurrentItem to move pages.
 */
public class HackyViewPager extends ViewPager {

	private boolean isScrollable = true;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		isScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isScrollable) {
			// Not intercepting leaves the gesture with the page's own views, so they keep handling
			// touches such as zoom.
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isScrollable) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
