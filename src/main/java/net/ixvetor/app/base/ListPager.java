/*
 * Keeps a list base's data and footer in step with page loads. While building its views, the base
 * hands in its data list and calls initRefresh and initFooter. It then passes each reply to
 * loadLvData, and ListPager calls back getPage, load and onPull. A private footer state decides
 * what a tap or a scroll to the end does and which text the footer shows, so the footer starts no
 * new page while one is loading.
 */
package net.ixvetor.app.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

import java.util.List;

import net.ixvetor.app.bean.ResultList;

/**
 * The paging and footer of the list bases (BaseListActivity, BaseListFragment,
 * BaseExpandableListActivity). The base keeps the page in its mCurrentPage: it answers getPage()
 * and, in load(page), stores the page and asks its subclass for it.
 * <p>
 * Paging: refresh() asks for page 1, scrolling to the footer or tapping it asks for the next
 * page, tapping it after a failure asks for the same page again.
 */
abstract class ListPager<T> {

	/**
	 * MORE lets the footer ask for the next page; LOADING, FULL and EMPTY ignore taps and scrolls;
	 * after ERROR a tap retries.
	 */
	private static final int STATE_MORE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_FULL = 2;
	private static final int STATE_EMPTY = 3;
	private static final int STATE_ERROR = 4;

	/**
	 * The base's own list, filled in place, so the base's references to it see every change.
	 */
	private final List<T> mData;
	private SwipeRefreshLayout mSrefw;
	private TextView mFoot;
	private int mState = STATE_MORE;

	ListPager(List<T> data) {
		mData = data;
	}

	/** The base's current page. */
	abstract int getPage();

	/** The base takes page as its current page and loads it. */
	abstract void load(int page);

	/** The base's onRefresh(), run when the list is pulled down. */
	abstract void onPull();

	/**
	 * Decides duplicates: an item of a new page that matches one already held is dropped.
	 */
	abstract boolean isIdEquals(T e1, T e2);

	/**
	 * Colours the pull-to-refresh layout, if any, and lets a pull reload the list.
	 */
	void initRefresh(SwipeRefreshLayout srefw) {
		mSrefw = srefw;
		if (srefw != null) {
			srefw.setColorSchemeResources(R.color.base_refresh_1, R.color.base_refresh_2, R.color.base_refresh_3);
			srefw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					onPull();
				}
			});
		}
	}

	/**
	 * Adds the footer to list and loads the next page when the footer is tapped or scrolled into
	 * sight; returns the footer.
	 */
	TextView initFooter(LayoutInflater inflater, ListView list) {
		// Inflated against list without attaching, so the footer gets list's layout params before
		// addFooterView adds it.
		mFoot = (TextView) inflater.inflate(R.layout.base_list_footer, list, false);
		mFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFootClick();
			}
		});
		// Not selectable, so the list does not treat the footer as an item and taps reach only its
		// own click listener.
		list.addFooterView(mFoot, null, false);
		// Replaces any scroll listener already set on list.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The user scrolled the footer into sight.
				if (scrollState == SCROLL_STATE_IDLE && mState == STATE_MORE
						&& view.getLastVisiblePosition() >= view.getCount() - 1) {
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Starts in MORE, so the footer can ask for a page even before refresh() runs.
		setFootState(STATE_MORE);
		return mFoot;
	}

	/**
	 * Reloads the list from page 1.
	 */
	void refresh() {
		if (mSrefw != null) {
			mSrefw.setRefreshing(true);
		}
		// LOADING stops the footer from asking for another page while page 1 is on its way.
		setFootState(STATE_LOADING);
		// load stores 1 as the current page, which loadLvData later reads when deciding to clear
		// the data.
		load(1);
	}

	private void onFootClick() {
		if (mState == STATE_MORE) {
			loadNextPage();
		} else if (mState == STATE_ERROR) {
			// Retries the page that failed.
			setFootState(STATE_LOADING);
			// getPage() still holds the failed page because load stored it when the request
			// started; if page 3 failed, page 3 is asked for again.
			load(getPage());
		}
	}

	/**
	 * Example: with current page 2 this asks for page 3.
	 */
	private void loadNextPage() {
		setFootState(STATE_LOADING);
		load(getPage() + 1);
	}

	/**
	 * Takes a loaded page: page 1 replaces the data, later pages are appended. A page shorter
	 * than pageSize (or empty) is the last; pageSize -1 with a null list is a failure, after
	 * which the footer offers a retry. Returns whether the data changed, so that the base tells
	 * its adapter; nothing changes before the footer is built.
	 */
	boolean loadLvData(int pageSize, ResultList<T> list) {
		// Runs first, even on failure, so the pull spinner always stops.
		if (mSrefw != null) {
			mSrefw.setRefreshing(false);
		}
		if (mFoot == null) {
			return false;
		}
		// A failure leaves the data and the current page as they are; the ERROR footer then turns
		// a tap into a reload of getPage().
		if (pageSize < 0 || list == null) {
			setFootState(STATE_ERROR);
			return false;
		}
		// getPage() is the page this reply answers, stored by load; page 1 (or lower) means a
		// fresh list.
		if (getPage() <= 1) {
			mData.clear();
		}
		List<T> items = list.getList();
		for (T item : items) {
			if (!contains(item)) {
				mData.add(item);
			}
		}
		// Example with pageSize 10: 10 items give MORE, 7 give FULL, and page 1 with 0 items gives
		// EMPTY. Items dropped as duplicates still count toward the size.
		if (items.size() == 0 || items.size() < pageSize) {
			setFootState(mData.isEmpty() ? STATE_EMPTY : STATE_FULL);
		} else {
			setFootState(STATE_MORE);
		}
		return true;
	}

	/**
	 * A linear scan for each new item, so one page costs its size times the held count in
	 * isIdEquals calls.
	 */
	private boolean contains(T item) {
		for (T e : mData) {
			if (isIdEquals(e, item)) {
				return true;
			}
		}
		return false;
	}

	private void setFootState(int state) {
		mState = state;
		// Before initFooter only the state is kept, as there is no text view to set yet.
		if (mFoot == null) {
			return;
		}
		switch (state) {
		case STATE_LOADING:
			mFoot.setText(R.string.base_list_loading);
			break;
		case STATE_FULL:
			mFoot.setText(R.string.base_list_full);
			break;
		case STATE_EMPTY:
			mFoot.setText(R.string.base_list_empty);
			break;
		case STATE_ERROR:
			mFoot.setText(R.string.base_list_error);
			break;
		default:
			mFoot.setText(R.string.base_list_more);
			break;
		}
	}
}
