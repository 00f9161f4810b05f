/*
 * Differs from LinearLayoutManager only in its constructor, which keeps the default vertical
 * orientation and turns on auto-measure; all layout work stays in the support library.
 */
package com.rendaria.lovelearn.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager that measures all its rows, so a RecyclerView with
 * wrap_content placed inside a scrolling parent takes the full height of its content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
		setAutoMeasureEnabled(true);
	}
}
