/*
 * Changes only measurement: the height spec from the parent is replaced by an AT_MOST spec with a
 * huge size, so GridView measures all its rows and reports their total height, while the width
 * spec passes through as given.
 */
package net.ixvetor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the height of all its rows, for use inside another scrolling view.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height lets the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The right shift by two keeps the size inside the bits that MeasureSpec leaves below its
		// two mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
