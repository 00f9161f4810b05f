/*
 * Holds the ordered list of buttons for one row's menu; a button's place in this list is the index
 * reported when it is clicked.
 */
package com.rendaria.lovelearn.widget.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind one row of a SwipeMenuListView, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
