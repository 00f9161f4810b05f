/*
 * Gives fragments the same paged list as BaseListActivity, but the base drives the setup itself:
 * onViewCreated builds the list from the subclass's view, lets the subclass finish its views, and
 * then loads page 1. The adapter, header, tap handling and page loading come from the subclass.
 * Refresh and footer paging are delegated to a ListPager that shares mData with the adapter, and
 * its callbacks write mCurrentPage before calling back here.
 */
package net.ixvetor.app.base;

import android.os.Bundle;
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
 * A fragment showing a paged list with pull-to-refresh. The subclass's onCreateView inflates a
 * layout holding the ListView R.id.base_list and, optionally, the SwipeRefreshLayout R.id.srefw
 * (e.g. base_pull_list_layout). The base then builds the list, calls finishView() and loads
 * page 1.
 * <p>
 * Paging: onRefresh() asks for page 1, scrolling to the footer or tapping it asks for the next
 * page; the subclass loads page mCurrentPage in onRefreshListview and answers with
 * loadLvData(pageSize, list), or loadLvData(-1, null) on failure.
 */
public abstract class BaseListFragment<T> extends BaseUmengFragment {

	protected int mCurrentPage = 1;
	protected ListView mListView;
	protected SwipeRefreshLayout srefw;
	protected TextView mFootTxt;
	protected List<T> mData = new ArrayList<T>();
	private BaseAdapter mAdapter;
	/**
	 * The pager is given the same mData object that the adapter gets, so whatever the pager
	 * changes is what the list shows.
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
			return BaseListFragment.this.isIdEquals(e1, e2);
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
	protected View getHeaderView(LayoutInflater inflater) {
		return null;
	}

	/**
	 * Called once the list is built, before the first load.
	 */
	protected void finishView() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has returned, so the view passed in already holds the list and
		// refresh layout.
		initView(view, savedInstanceState);
		// Comes between building and loading, so a subclass can adjust the list before the first
		// request goes out.
		finishView();
		// Every time the view is created, page 1 is loaded again.
		onRefresh();
	}

	protected void initView(View v, Bundle bundle) {
		// The inflater comes from the host activity; it is passed to getHeaderView and used for
		// the footer.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		srefw = (SwipeRefreshLayout) v.findViewById(R.id.srefw);
		mListView = (ListView) v.findViewById(R.id.base_list);
		// srefw is null when the layout has no R.id.srefw; the pager is handed it either way.
		mPager.initRefresh(srefw);
		View header = getHeaderView(inflater);
		if (header != null) {
			// The header is added before the adapter is set and is marked not selectable, so taps
			// on it never reach onItemClick.
			mListView.addHeaderView(header, null, false);
		}
		// The pager adds the footer and returns its text view, which is kept in mFootTxt for
		// subclasses.
		mFootTxt = mPager.initFooter(inflater, mListView);
		// Cleared in place, not replaced, because the pager holds this list; the clear also drops
		// rows left from an earlier view.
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
					BaseListFragment.this.onItemClick(index, mData.get(index));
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
