/*
 * Adapter base in which every row can swipe unless a subclass overrides getSwipEnableByPosition.
 */
package com.rendaria.lovelearn.widget.swipe;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position){
		return true;
	}
}
