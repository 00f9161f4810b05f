/*
 * The adapter, item taps, optional header and page loading come from the subclass, while refresh
 * and footer paging are delegated to a ListPager that shares mData. The subclass must call
 * setContentView, then initView, before onRefresh, because the pager needs its views first. Item
 * taps are turned from list positions into data indexes before they reach onItemClick.
 */
package net.ixvetor.app.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.bean.ResultList;

/**
 * An activity showing a paged list with pull-to-refresh. The subclass sets a content view
 * holding the ListView R.id.base_list and, optionally, the SwipeRefreshLayout R.id.srefw (e.g.
 * by including base_pull_list_layout), then calls initView() and onRefresh().
 * <p>
 * Paging: onRefresh() asks for page 1, scrolling to the footer or tapping it asks for the next
 * page; the subclass loads page mCurrentPage in onRefreshListview and answers with
 * loadLvData(pageSize, list), or loadLvData(-1, null) on failure.
 */
public abstract class BaseListActivity<T> extends BaseFragmentActivity {

	protected int mCurrentPage = 1;
	protected ListView mListView;
	protected SwipeRefreshLayout srefw;
	protected TextView mFootTxt;
	protected List<T> mData = new ArrayList<T>();
	private BaseAdapter mAdapter;
	/**
	 * The pager is given the same mData object as the adapter, and its callbacks write
	 * mCurrentPage and call back into this activity.
	 */
	private final ListPager<T> mPager = new ListPager<T>(mData) {
		@Override
		int getPage() {
			return mCurrentPage;
		}

		@Override
		void load(int page) {
			// The page is stored before onRefreshListview runs, so the subclass can read
			// mCurrentPage as well as the argument.
			mCurrentPage = page;
			onRefreshListview(page);
		}

		@Override
		void onPull() {
			// A pull on the refresh layout goes through onRefresh, so a subclass that overrides
			// onRefresh also handles pulls.
			onRefresh();
		}

		@Override
		boolean isIdEquals(T e1, T e2) {
			return BaseListActivity.this.isIdEquals(e1, e2);
		}
	};

	public abstract void onRefreshListview(int mCurrentPage);

	public abstract BaseAdapter getAdapter(List<T> list);

	/**
	 * Whether two items are the same entry; an item equal to one already shown is not added
	 * again.
	 */
	public abstract boolean isIdEquals(T e1, T e2);

	/**
	 * A tap on the item at position of the data list.
	 */
	public void onItemClick(int position, T data) {
	}

	/**
	 * A view put above the list, or null.
	 */
	protected View getHeaderView() {
		return null;
	}

	/**
	 * Builds the list in the content view; the subclass calls it after setContentView.
	 */
	protected void initView() {
		srefw = (SwipeRefreshLayout) findViewById(R.id.srefw);
		mListView = (ListView) findViewById(R.id.base_list);
		// srefw is null when the layout has no R.id.srefw; the pager is handed it either way.
		mPager.initRefresh(srefw);
		View header = getHeaderView();
		if (header != null) {
			// The header is added before the adapter is set and is marked not selectable, so taps
			// on it never reach onItemClick.
			mListView.addHeaderView(header, null, false);
		}
		// The pager adds the footer and returns its text view, which is kept in mFootTxt for
		// subclasses.
		mFootTxt = mPager.initFooter(LayoutInflater.from(this), mListView);
		// Cleared in place rather than replaced, because the pager already holds this very list.
		mData.clear();
		mAdapter = getAdapter(mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header rows; with one header, a tap at position 1 gives
				// index 0.
				int index = position - mListView.getHeaderViewsCount();
				// Taps on the footer, or on positions beyond the data, fail this check and are
				// ignored.
				if (index >= 0 && index < mData.size()) {
					BaseListActivity.this.onItemClick(index, mData.get(index));
				}
			}
		});
	}

	/**
	 * Reloads the list from page 1.
	 */
	public void onRefresh() {
		mPager.refresh();
	}

	/**
	 * Shows a loaded page: page 1 replaces the list, later pages are appended. A page shorter
	 * than pageSize (or empty) is the last; pageSize -1 with a null list is a failure, after
	 * which the footer offers a retry.
	 */
	public void loadLvData(int pageSize, ResultList<T> list) {
		if (mPager.loadLvData(pageSize, list)) {
			// The adapter is told to redraw only when the pager reports that the data changed.
			mAdapter.notifyDataSetChanged();
		}
	}
}
