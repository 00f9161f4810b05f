/*
 * The layout, adapter, first-load choice and page loading come from the subclass, while the list
 * state and paging live in a ListPager. The anonymous pager shares mData with the adapter. The
 * pager's callbacks write mCurrentPage and call back into onRefreshListview and onRefresh. The
 * order is fixed: onCreate sets the content view, initView wires the views, and only then can a
 * refresh start.
 */
package net.ixvetor.app.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.rendaria.lovelearn.R;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.bean.ResultList;

/**
 * An activity showing a paged, grouped list with pull-to-refresh. onCreate sets the content view
 * getLayoutResID(), which holds the ExpandableListView R.id.base_list and, optionally, the
 * SwipeRefreshLayout R.id.srefw; it loads page 1 at once when isFirstRefreshList().
 * <p>
 * Paging: onRefresh() asks for page 1, scrolling to the footer or tapping it asks for the next
 * page; the subclass loads page mCurrentPage in onRefreshListview and answers with
 * loadLvData(pageSize, list), or loadLvData(-1, null) on failure. The groups are mData.
 */
public abstract class BaseExpandableListActivity<T> extends BaseActivity {

	protected int mCurrentPage = 1;
	protected ExpandableListView mListView;
	protected SwipeRefreshLayout srefw;
	protected List<T> mData = new ArrayList<T>();
	private BaseExpandableListAdapter mAdapter;
	/**
	 * The pager is given the same mData object that the adapter gets, so whatever the pager
	 * changes is what the list shows.
	 */
	private final ListPager<T> mPager = new ListPager<T>(mData) {
		@Override
		int getPage() {
			// The pager reads the current page through this field, so any page change the subclass
			// makes is seen here too.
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
			return BaseExpandableListActivity.this.isIdEquals(e1, e2);
		}
	};

	public abstract int getLayoutResID();

	/**
	 * Whether page 1 is loaded as soon as the screen is created.
	 */
	public abstract boolean isFirstRefreshList();

	public abstract BaseExpandableListAdapter getAdapter(List<T> list);

	public abstract void onRefreshListview(int mCurrentPage);

	/**
	 * Whether two groups are the same entry; a group equal to one already shown is not added
	 * again.
	 */
	public abstract boolean isIdEquals(T e1, T e2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because initView looks up its views in this content view.
		setContentView(getLayoutResID());
		initView();
		if (isFirstRefreshList()) {
			onRefresh();
		}
	}

	private void initView() {
		srefw = (SwipeRefreshLayout) findViewById(R.id.srefw);
		mListView = (ExpandableListView) findViewById(R.id.base_list);
		// srefw is null when the layout has no R.id.srefw; the pager is handed it either way.
		mPager.initRefresh(srefw);
		mPager.initFooter(LayoutInflater.from(this), mListView);
		// The adapter is built over mData itself, so it must never be replaced by a new list
		// object.
		mAdapter = getAdapter(mData);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Reloads the list from page 1.
	 */
	public void onRefresh() {
		mPager.refresh();
	}

	/**
	 * Shows a loaded page: page 1 replaces the groups, later pages are appended. A page shorter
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
