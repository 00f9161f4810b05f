/*
 * Drives page turns with a self-reposting Runnable on a main-looper Handler. setPagerData loads
 * the adapter and schedules the first turn, and each turn reposts the next. Touch, attach and
 * detach remove or reschedule that one pending callback. isRunning records that scrolling was
 * started, so attach and touch restart only a pager that setPagerData has set going.
 */
package com.ixvetor.plugin.ui.horizontalpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

/**
 * A banner pager that turns to the next page by itself every INTERVAL ms, back to the first
 * after the last. It runs while it is on screen, pauses while touched, and takes its pages from
 * setPagerData (its adapter must be an AutoPagerAdapter).
 */
public class AutoScrollViewPager extends ViewPager {

	private static final long INTERVAL = 4000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean isRunning;

	private final Runnable mTurnPage = new Runnable() {
		@Override
		public void run() {
			// With no adapter or a single page nothing turns, yet the Runnable still reposts, so
			// turning starts by itself once more pages arrive.
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// Wraps with modulo: with 3 pages, item 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows these pages from the first and starts turning them.
	 */
	public void setPagerData(List<? extends BannerInfo> list) {
		if (getAdapter() instanceof AutoPagerAdapter) {
			((AutoPagerAdapter) getAdapter()).setData(list);
			setCurrentItem(0, false);
		}
		startAutoScroll();
	}

	private void startAutoScroll() {
		// Removing first keeps at most one turn pending, however often this is called.
		mHandler.removeCallbacks(mTurnPage);
		isRunning = true;
		mHandler.postDelayed(mTurnPage, INTERVAL);
	}

	private void stopAutoScroll() {
		mHandler.removeCallbacks(mTurnPage);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The user's hand holds the page; turning goes on a full interval after it is lifted.
		int action = ev.getActionMasked();
		if (isRunning) {
			if (action == MotionEvent.ACTION_DOWN) {
				stopAutoScroll();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isRunning) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
