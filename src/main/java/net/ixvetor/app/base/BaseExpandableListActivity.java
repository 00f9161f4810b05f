package net.ixvetor.app.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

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

	private static final int STATE_MORE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_FULL = 2;
	private static final int STATE_EMPTY = 3;
	private static final int STATE_ERROR = 4;

	protected int mCurrentPage = 1;
	protected ExpandableListView mListView;
	protected SwipeRefreshLayout srefw;
	protected TextView mFootTxt;
	protected List<T> mData = new ArrayList<T>();
	private BaseExpandableListAdapter mAdapter;
	private int mState = STATE_MORE;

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
		setContentView(getLayoutResID());
		initView();
		if (isFirstRefreshList()) {
			onRefresh();
		}
	}

	private void initView() {
		srefw = (SwipeRefreshLayout) findViewById(R.id.srefw);
		mListView = (ExpandableListView) findViewById(R.id.base_list);
		if (srefw != null) {
			srefw.setColorSchemeResources(R.color.base_refresh_1, R.color.base_refresh_2, R.color.base_refresh_3);
			srefw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					BaseExpandableListActivity.this.onRefresh();
				}
			});
		}
		mFootTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.base_list_footer, mListView, false);
		mFootTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFootClick();
			}
		});
		mListView.addFooterView(mFootTxt, null, false);
		mAdapter = getAdapter(mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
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
		setFootState(STATE_MORE);
	}

	/**
	 * Reloads the list from page 1.
	 */
	public void onRefresh() {
		mCurrentPage = 1;
		if (srefw != null) {
			srefw.setRefreshing(true);
		}
		setFootState(STATE_LOADING);
		onRefreshListview(mCurrentPage);
	}

	private void onFootClick() {
		if (mState == STATE_MORE) {
			loadNextPage();
		} else if (mState == STATE_ERROR) {
			// Retries the page that failed.
			setFootState(STATE_LOADING);
			onRefreshListview(mCurrentPage);
		}
	}

	private void loadNextPage() {
		mCurrentPage++;
		setFootState(STATE_LOADING);
		onRefreshListview(mCurrentPage);
	}

	/**
	 * Shows a loaded page: page 1 replaces the groups, later pages are appended. A page shorter
	 * than pageSize (or empty) is the last; pageSize -1 with a null list is a failure, after
	 * which the footer offers a retry.
	 */
	public void loadLvData(int pageSize, ResultList<T> list) {
		if (srefw != null) {
			srefw.setRefreshing(false);
		}
		if (pageSize < 0 || list == null) {
			setFootState(STATE_ERROR);
			return;
		}
		if (mCurrentPage <= 1) {
			mData.clear();
		}
		List<T> items = list.getList();
		for (T item : items) {
			if (!contains(item)) {
				mData.add(item);
			}
		}
		if (items.size() == 0 || items.size() < pageSize) {
			setFootState(mData.isEmpty() ? STATE_EMPTY : STATE_FULL);
		} else {
			setFootState(STATE_MORE);
		}
		mAdapter.notifyDataSetChanged();
	}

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
		switch (state) {
		case STATE_LOADING:
			mFootTxt.setText(R.string.base_list_loading);
			break;
		case STATE_FULL:
			mFootTxt.setText(R.string.base_list_full);
			break;
		case STATE_EMPTY:
			mFootTxt.setText(R.string.base_list_empty);
			break;
		case STATE_ERROR:
			mFootTxt.setText(R.string.base_list_error);
			break;
		default:
			mFootTxt.setText(R.string.base_list_more);
			break;
		}
	}
}
