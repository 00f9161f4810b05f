/*
 * Small replacement for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager, the customised
 * copy the app uses), written here for LoveLearn: a RecyclerView that shows one card at a time. A
 * fling moves one card from the card the drag started on; a drag released without a fling, or
 * any scroll that stops between cards, settles on the card nearest the centre. smoothScrollToPosition
 * centres its card. After initListener(), OnReScrollListener hears onScrolled() while the cards
 * move and onScrollEnd() when they settle; OnPageChangedListener hears the settled card change.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

	private final List<OnPageChangedListener> mOnPageChangedListeners = new ArrayList<OnPageChangedListener>();
	private final List<OnReScrollListener> mOnReScrollListeners = new ArrayList<OnReScrollListener>();
	private final int mMinFlingVelocity;
	/** The card last scrolled to, reported while no card is laid out (-1 before any). */
	private int mSmoothScrollTargetPosition = -1;
	/** The card the current drag started on. */
	private int mPositionOnDragStart = -1;
	/** The card last reported as settled. */
	private int mSettledPosition = -1;
	private boolean mListenerAdded;

	public RecyclerViewPager(Context context) {
		this(context, null);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/** Starts snapping to cards and reporting scrolls to the listeners. */
	public void initListener() {
		if (mListenerAdded) {
			return;
		}
		mListenerAdded = true;
		addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState != SCROLL_STATE_IDLE && mSettledPosition < 0) {
					// The card shown before the first scroll is the old page of the first change.
					mSettledPosition = getCurrentPosition();
				}
				if (newState == SCROLL_STATE_DRAGGING) {
					mPositionOnDragStart = getCurrentPosition();
				} else if (newState == SCROLL_STATE_IDLE) {
					onScrollIdle();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dx == 0 && dy == 0) {
					return;
				}
				for (OnReScrollListener l : new ArrayList<OnReScrollListener>(mOnReScrollListeners)) {
					l.onScrolled();
				}
			}
		});
	}

	public void addOnReScrollListener(OnReScrollListener listener) {
		mOnReScrollListeners.add(listener);
	}

	public void addOnPageChangedListener(OnPageChangedListener listener) {
		mOnPageChangedListeners.add(listener);
	}

	/**
	 * The adapter position of the card nearest the centre; while no card is laid out, the card
	 * last scrolled to (-1 before any).
	 */
	public int getCurrentPosition() {
		View child = getCenterChild();
		if (child != null) {
			int position = getChildAdapterPosition(child);
			if (position != NO_POSITION) {
				return position;
			}
		}
		return mSmoothScrollTargetPosition;
	}

	@Override
	public void scrollToPosition(int position) {
		mSmoothScrollTargetPosition = position;
		super.scrollToPosition(position);
	}

	@Override
	public void smoothScrollToPosition(int position) {
		mSmoothScrollTargetPosition = position;
		LayoutManager lm = getLayoutManager();
		if (!(lm instanceof LinearLayoutManager)) {
			super.smoothScrollToPosition(position);
			return;
		}
		final LinearLayoutManager llm = (LinearLayoutManager) lm;
		LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				return llm.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
				// Centre the card in the pager.
				return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
			}
		};
		scroller.setTargetPosition(position);
		llm.startSmoothScroll(scroller);
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		LayoutManager lm = getLayoutManager();
		if (lm == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
			return super.fling(velocityX, velocityY);
		}
		int velocity = lm.canScrollHorizontally() ? velocityX : velocityY;
		if (Math.abs(velocity) < mMinFlingVelocity) {
			// Too slow for a fling: the idle state settles on the nearest card.
			return false;
		}
		int from = mPositionOnDragStart >= 0 ? mPositionOnDragStart : getCurrentPosition();
		int target = from + (velocity > 0 ? 1 : -1);
		target = Math.max(0, Math.min(getAdapter().getItemCount() - 1, target));
		smoothScrollToPosition(target);
		return true;
	}

	/** Settles on the nearest card, or reports the card it has settled on. */
	private void onScrollIdle() {
		mPositionOnDragStart = -1;
		View child = getCenterChild();
		if (child == null) {
			return;
		}
		int offset = centreOffset(child);
		int direction = offset > 0 ? 1 : -1;
		boolean canMove = getLayoutManager().canScrollHorizontally()
				? canScrollHorizontally(direction) : canScrollVertically(direction);
		if (Math.abs(offset) > 1 && canMove) {
			int position = getChildAdapterPosition(child);
			if (position != NO_POSITION) {
				smoothScrollToPosition(position);
				return;
			}
		}
		int position = getChildAdapterPosition(child);
		if (position == NO_POSITION) {
			return;
		}
		mSmoothScrollTargetPosition = position;
		int old = mSettledPosition;
		mSettledPosition = position;
		for (OnReScrollListener l : new ArrayList<OnReScrollListener>(mOnReScrollListeners)) {
			l.onScrollEnd();
		}
		if (old != position) {
			for (OnPageChangedListener l : new ArrayList<OnPageChangedListener>(mOnPageChangedListeners)) {
				l.OnPageChanged(old, position);
			}
		}
	}

	/** The laid-out child whose centre is nearest the pager's centre. */
	private View getCenterChild() {
		View best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int distance = Math.abs(centreOffset(child));
			if (distance < bestDistance) {
				bestDistance = distance;
				best = child;
			}
		}
		return best;
	}

	/** How far the child's centre lies past the pager's centre, along the scroll axis. */
	private int centreOffset(View child) {
		LayoutManager lm = getLayoutManager();
		if (lm != null && lm.canScrollHorizontally()) {
			int box = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
			return (child.getLeft() + child.getRight()) / 2 - box;
		}
		int box = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		return (child.getTop() + child.getBottom()) / 2 - box;
	}

	public interface OnPageChangedListener {
		void OnPageChanged(int oldPosition, int newPosition);
	}

	public interface OnReScrollListener {
		void onScrolled();

		void onScrollEnd();
	}
}
