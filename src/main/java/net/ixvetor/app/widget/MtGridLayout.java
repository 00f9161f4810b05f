/*
 * setAdapter registers a DataSetObserver, so every notifyDataSetChanged or invalidation rebuilds
 * the whole grid through layoutCells. layoutCells removes every child and asks the adapter for new
 * views each time, with no recycling. setColumnCount lays the grid out again at once.
 * setCellLayoutParams and setRowLayoutParams take effect only at the next rebuild, and each row
 * and cell gets its own copy of the stored params.
 */
package net.ixvetor.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A grid without scrolling: lays out an adapter's views in rows of getColumnCount cells (a
 * vertical LinearLayout of horizontal rows), and lays them out again when the adapter's data
 * changes. Cells share each row's width equally unless setCellLayoutParams says otherwise; a
 * short last row is filled with empty cells.
 */
public class MtGridLayout extends LinearLayout {

	private ListAdapter mAdapter;
	/**
	 * setColumnCount keeps this at 1 or more, so the modulo in layoutCells never divides by zero.
	 */
	private int mColumnCount = 1;
	private LinearLayout.LayoutParams mCellParams;
	private LinearLayout.LayoutParams mRowParams;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutCells();
		}

		@Override
		public void onInvalidated() {
			layoutCells();
		}
	};

	public MtGridLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MtGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setColumnCount(int count) {
		mColumnCount = Math.max(1, count);
		if (mAdapter != null) {
			layoutCells();
		}
	}

	public void setCellLayoutParams(LinearLayout.LayoutParams params) {
		mCellParams = params;
	}

	public void setRowLayoutParams(LinearLayout.LayoutParams params) {
		mRowParams = params;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering the old adapter first stops its later changes from rebuilding this
			// grid.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// This runs even when adapter is null, which leaves the grid empty.
		layoutCells();
	}

	private void layoutCells() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			// A new row starts at every multiple of mColumnCount: with 3 columns and 7 items, rows
			// start at items 0, 3 and 6.
			if (i % mColumnCount == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, rowParams());
			}
			// convertView is null, so every cell is a new view from the adapter.
			View cell = mAdapter.getView(i, null, row);
			row.addView(cell, cellParams());
		}
		// Empty cells keep the last row's columns as wide as the others.
		if (count % mColumnCount != 0) {
			// With 7 items and 3 columns this adds 2 cells (columns 1 and 2) to the last row.
			// INVISIBLE views still take their weight, so the columns line up with the full rows.
			for (int i = count % mColumnCount; i < mColumnCount; i++) {
				View empty = new View(getContext());
				empty.setVisibility(INVISIBLE);
				row.addView(empty, cellParams());
			}
		}
	}

	private LinearLayout.LayoutParams rowParams() {
		if (mRowParams != null) {
			// A copy is made per row because one LayoutParams object belongs to a single view.
			return new LinearLayout.LayoutParams(mRowParams);
		}
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private LinearLayout.LayoutParams cellParams() {
		if (mCellParams != null) {
			return new LinearLayout.LayoutParams(mCellParams);
		}
		return new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
	}
}
