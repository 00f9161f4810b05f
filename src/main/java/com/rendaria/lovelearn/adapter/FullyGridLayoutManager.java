/*
 * Differs from GridLayoutManager only in its constructor, which turns on auto-measure after the
 * superclass has set up the span count; all layout work stays in the support library.
 */
package com.rendaria.lovelearn.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager that measures all its rows, so a RecyclerView with wrap_content placed
 * inside a scrolling parent takes the full height of its content.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		setAutoMeasureEnabled(true);
	}
}
