/*
 * Wraps every row of the given adapter in a SwipeMenuLayout, which places the menu buttons to the
 * right of the row's view and scrolls sideways to reveal them. dispatchTouchEvent records where a
 * gesture starts and which row it hits, and closes an open menu when the touch lands anywhere
 * else. onInterceptTouchEvent and onTouchEvent then decide between a sideways swipe, which drives
 * that row's scroll, and ordinary list scrolling. mOpenView tracks the one row left open and is
 * cleared whenever that row closes or is recycled. Button clicks come back through onMenuItemClick
 * to the listener, whose answer decides whether the menu closes.
 */
package com.rendaria.lovelearn.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left under a horizontal swipe to show the buttons that the
 * SwipeMenuCreator puts in each row's SwipeMenu. A swipe past half the menu's width leaves it
 * open; a touch elsewhere closes it. Rows of a BaseSwipListAdapter can be kept from swiping by
 * getSwipEnableByPosition.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * Direction of the current gesture, decided once: NONE until movement passes the touch slop,
	 * then X for a row swipe or Y for list scrolling.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	/**
	 * Distance in pixels a finger must move before a gesture counts as a swipe or a scroll.
	 */
	private int mTouchSlop;
	/**
	 * Where the gesture began, and the touched row's scroll at that moment; a swipe moves the row
	 * relative to these values.
	 */
	private float mDownX;
	private float mDownY;
	private int mDownScroll;
	private int mTouchState;
	/** True while a gesture that only closed an open menu is being swallowed. */
	private boolean mSwallowGesture;
	/**
	 * The row under the finger at ACTION_DOWN, or null when the touch is not on a wrapped row.
	 */
	private SwipeMenuLayout mTouchView;
	/**
	 * The row left open by the last swipe, or null; at most one row is tracked.
	 */
	private SwipeMenuLayout mOpenView;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(
			OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every row then comes from the wrapper and is a SwipeMenuLayout. getAdapter returns the
		// wrapper, not the adapter passed in.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mSwallowGesture = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;
			// Off the rows, pointToPosition gives INVALID_POSITION and getChildAt then returns
			// null. A header or footer view is not a SwipeMenuLayout. Both cases leave mTouchView
			// null.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = getChildAt(position - getFirstVisiblePosition());
			mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child
					: null;
			if (mOpenView != null && mOpenView.isOpen()) {
				// A touch on the open row's buttons goes to them; any other touch only closes
				// the menu.
				boolean onOpenMenu = mTouchView == mOpenView
						&& ev.getX() >= mOpenView.getWidth()
								- mOpenView.getScrollX();
				// The buttons start on screen at the row width minus its scroll. With a 720 wide
				// row open by 200, a touch at x of 520 or more is on them.
				if (!onOpenMenu) {
					mOpenView.smoothCloseMenu();
					mOpenView = null;
					mSwallowGesture = true;
					// Returning true without calling super keeps the list and its rows from seeing
					// this gesture. Its later events are swallowed below until it ends.
					return true;
				}
			}
			// A swipe on a row that is already open continues from its open offset instead of
			// jumping back to closed.
			mDownScroll = mTouchView == null ? 0 : mTouchView.getScrollX();
		} else if (mSwallowGesture) {
			// The flag is cleared on the gesture's last event, so the next gesture starts fresh.
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				mSwallowGesture = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting sends a cancel to the child that held the touch, and sends this and later
		// events to onTouchEvent here.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& isHorizontalSwipe(ev)) {
			// Takes the gesture from the row's own views once it is a sideways swipe.
			mTouchState = TOUCH_STATE_X;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// When no child took the gesture, moves come here without passing through
		// onInterceptTouchEvent, so the direction is decided here as well.
		if (action == MotionEvent.ACTION_MOVE
				&& mTouchState == TOUCH_STATE_NONE) {
			if (isHorizontalSwipe(ev)) {
				mTouchState = TOUCH_STATE_X;
				// The list may already be tracking a press from earlier events; the cancel stops
				// that before the row starts moving.
				cancelListTouch(ev);
			} else if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				// A vertical move marks the gesture as Y, which leaves the movement to ListView's
				// own scrolling.
				mTouchState = TOUCH_STATE_Y;
			}
		}
		if (mTouchState != TOUCH_STATE_X) {
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// The offset is the start scroll minus the finger's travel, so moving left opens the
			// menu. For a closed row with the finger 80 px left, 0 - (-80) = 80; swipeTo keeps the
			// value between 0 and the menu width.
			mTouchView.swipeTo((int) (mDownScroll - (ev.getX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half the menu's width the menu stays open, otherwise it slides back.
			if (mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2) {
				mTouchView.smoothOpenMenu();
				// This row becomes the tracked open one, so the next touch anywhere else closes
				// it.
				mOpenView = mTouchView;
			} else {
				mTouchView.smoothCloseMenu();
				if (mOpenView == mTouchView) {
					mOpenView = null;
				}
			}
			// The list gets a cancel in place of the real release, so its own handling of this
			// gesture ends without a click on the row.
			cancelListTouch(ev);
			mTouchState = TOUCH_STATE_NONE;
			break;
		}
		// The list consumes every event of a sideways swipe.
		return true;
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		// No row, a row with swiping turned off, or a menu of width 0 (not yet measured, or with
		// no buttons) never counts as a swipe.
		if (mTouchView == null || !mTouchView.isSwipEnable()
				|| mTouchView.getMenuWidth() <= 0) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A move is sideways only when it passes the slop and outweighs the vertical movement.
		// With a slop of 16, dx 20 and dy 12 is a swipe, while dx 20 and dy 25 is not.
		return dx > mTouchSlop && dx > dy;
	}

	/** Clears the list's own press and scroll tracking of the current gesture. */
	private void cancelListTouch(MotionEvent ev) {
		// Works on a copy, so the caller's event is left unchanged; the copy is recycled after
		// use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Called by a row's button, with the row's position as last set in getView.
	 */
	void onMenuItemClick(SwipeMenuLayout row, SwipeMenu menu, int index) {
		boolean keepOpen = false;
		if (mOnMenuItemClickListener != null) {
			keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.getPosition(),
					menu, index);
		}
		// The listener returns true to keep the menu open.
		if (!keepOpen) {
			row.smoothCloseMenu();
			// Clears the tracked open row only when it is the row being closed.
			if (mOpenView == row) {
				mOpenView = null;
			}
		}
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Wraps each row of the given adapter with its menu.
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			// A recycled row keeps its buttons and has only its content rebound. View types come
			// from the wrapped adapter, so the content passed back matches the type that adapter
			// expects.
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				// A recycled row comes back closed.
				layout.closeMenu();
				// The recycled row now shows another item, so it stops being tracked as the open
				// row.
				if (mOpenView == layout) {
					mOpenView = null;
				}
				View content = mAdapter.getView(position, layout.getContentView(),
						parent);
				// setContentView does nothing when the adapter returns the same view it was given.
				layout.setContentView(content);
			} else {
				View content = mAdapter.getView(position, null, parent);
				// Each new row view gets its own menu from the creator, while a recycled row
				// reuses the menu it was built with. The creator therefore runs once per row view,
				// not once per item.
				SwipeMenu menu = new SwipeMenu();
				// Without a creator the menu is empty, its width is 0, and the row never swipes.
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(getContext(), content, menu);
			}
			// The position is refreshed on every bind, so a button click reports the item the row
			// now shows.
			layout.setPosition(position);
			boolean enable = true;
			// Checked on every bind; with any other adapter, every row can swipe.
			if (mAdapter instanceof BaseSwipListAdapter) {
				enable = ((BaseSwipListAdapter) mAdapter)
						.getSwipEnableByPosition(position);
			}
			layout.setSwipEnable(enable);
			return layout;
		}

		/**
		 * This and the methods below pass straight to the wrapped adapter, so ids, view types and
		 * data-change notifications all belong to it.
		 */
		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/**
	 * One row: the adapter's view in front, the menu buttons laid out just right of it. The row
	 * scrolls left by up to the menu's width to show them.
	 */
	class SwipeMenuLayout extends FrameLayout {

		private View mContentView;
		private LinearLayout mMenuView;
		/**
		 * Drives the animated open and close; computeScroll applies the positions it produces.
		 */
		private Scroller mScroller;
		/**
		 * Adapter position of the item the row shows, set on every bind.
		 */
		private int mPosition;
		private boolean mSwipEnable = true;

		SwipeMenuLayout(Context context, View contentView, final SwipeMenu menu) {
			super(context);
			mScroller = new Scroller(context);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					button.setTextSize(item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setBackgroundDrawable(item.getBackground());
				// The button's index, captured for its click listener; it matches the item's place
				// in getMenuItems.
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(SwipeMenuLayout.this, menu, index);
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(
						item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
			// The content is inserted at index 0, ahead of the menu that was added first.
			setContentView(contentView);
		}

		View getContentView() {
			return mContentView;
		}

		void setContentView(View contentView) {
			// Rebinding with the view already held skips the remove and the re-add.
			if (contentView == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			// Keeps the height the adapter's view asked for, or wraps its content when it has no
			// layout params; the width always fills the row.
			int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
			addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
					height));
		}

		int getPosition() {
			return mPosition;
		}

		void setPosition(int position) {
			mPosition = position;
		}

		boolean isSwipEnable() {
			return mSwipEnable;
		}

		void setSwipEnable(boolean swipEnable) {
			mSwipEnable = swipEnable;
		}

		int getMenuWidth() {
			// This is the measured width, so it is 0 before the first measure and for an empty
			// menu.
			return mMenuView.getMeasuredWidth();
		}

		boolean isOpen() {
			// Any scroll above 0 counts as open, including one that is partial or still animating.
			return getScrollX() > 0;
		}

		/** Scrolls the row to offset, kept between closed and fully open. */
		void swipeTo(int offset) {
			// Stops a running animation so that computeScroll does not overwrite the finger's
			// position on the next frame.
			mScroller.forceFinished(true);
			// With a 200 wide menu, an offset of 260 gives 200 and -30 gives 0.
			scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
		}

		void smoothOpenMenu() {
			smoothScrollTo(getMenuWidth());
		}

		void smoothCloseMenu() {
			smoothScrollTo(0);
		}

		void closeMenu() {
			mScroller.forceFinished(true);
			scrollTo(0, 0);
		}

		private void smoothScrollTo(int x) {
			mScroller.forceFinished(true);
			// Animates from the current scroll over 250 ms. Closing from a partly open 120 runs
			// with dx -120.
			mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
			invalidate();
		}

		@Override
		public void computeScroll() {
			// Each frame scrolls to the animated x and asks for another frame until the animation
			// ends.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content sets the row's height. The menu is then measured at exactly that height
			// and at its own natural width.
			measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
					height, MeasureSpec.EXACTLY));
			// The row's width comes only from the content and the parent's spec, so the menu adds
			// no width and lies past the right edge until the row scrolls.
			setMeasuredDimension(
					resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec),
					height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			// The content fills the row and the menu starts at its right edge, so scrolling left
			// by the menu width shows all the buttons.
			mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(),
					mContentView.getMeasuredHeight());
		}
	}
}
