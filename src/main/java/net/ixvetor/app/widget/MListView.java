/*
 * Changes only measurement: the height spec from the parent is swapped for an AT_MOST spec with a
 * huge size, so ListView measures every row and sums their heights, while the width spec passes
 * through unchanged.
 */
package net.ixvetor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the height of all its rows, for use inside another scrolling view.
 */
public class MListView extends ListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height lets the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// MeasureSpec keeps its mode in the top two bits, so shifting MAX_VALUE right by two gives
		// the largest size that still fits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
