/*
 * Gives list adapters the count, item and id logic over a caller-owned list, plus the activity and
 * an inflater that getView can use.
 */
package net.ixvetor.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list the caller owns: it keeps the same list object, so the caller
 * changes the list and calls notifyDataSetChanged. Subclasses write getView.
 */
public abstract class CBaseAdapter<T> extends BaseAdapter {

	protected Activity activity;
	protected LayoutInflater listContainer;
	protected List<T> listItems;

	public CBaseAdapter(Activity activity, List<T> items) {
		this.activity = activity;
		// The inflater comes from the activity, so inflated rows take on the activity's theme.
		this.listContainer = LayoutInflater.from(activity);
		this.listItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, although getItem would still fail on it.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever items are inserted before it.
		return position;
	}
}
