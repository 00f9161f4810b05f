/*
 * Checks the pattern demo's view. After a fixed 400 by 600 layout and one draw, a drag must join a
 * cell of one column to a cell of the other. A drag that stays inside one column must add no line.
 */
package com.rendaria.patternview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.rendaria.lovelearn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PatternDemoTest extends AppTestBase {

	private static void touch(PatternView v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// MotionEvent.obtain takes events from a shared pool, so each one is recycled after
		// dispatch.
		e.recycle();
	}

	@Test
	public void demoDrawsTwoColumnsAndJoinsCellsAcross() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		PatternView v = (PatternView) ((ViewGroup) a.findViewById(R.id.pl_pattern)).getChildAt(0);
		// The layout and a draw onto a bitmap canvas give the view its size before any touch, and
		// the cell coordinates below rely on that size.
		v.layout(0, 0, 400, 600);
		v.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
		// Six rows of 100 px in two 200 px columns: drag from row 0 on the left to row 2 on the right.
		touch(v, MotionEvent.ACTION_DOWN, 100, 50);
		touch(v, MotionEvent.ACTION_MOVE, 100, 50);
		// (100,50) lies in column 0 row 0 (50/100), and (300,250) lies in column 1 row 2
		// (250/100).
		touch(v, MotionEvent.ACTION_MOVE, 300, 250);
		touch(v, MotionEvent.ACTION_UP, 300, 250);
		assertEquals(1, v.getPatternLine().size());
		PatternLine line = v.getPatternLine().get(0);
		assertEquals(0, line.startCell.column);
		assertEquals(0, line.startCell.row);
		assertEquals(1, line.endCell.column);
		assertEquals(2, line.endCell.row);
		// A drag within one column joins nothing.
		touch(v, MotionEvent.ACTION_DOWN, 100, 350);
		touch(v, MotionEvent.ACTION_MOVE, 100, 350);
		touch(v, MotionEvent.ACTION_MOVE, 100, 550);
		touch(v, MotionEvent.ACTION_UP, 100, 550);
		// Still one line: (100,350) and (100,550) are rows 3 and 5 of column 0.
		assertEquals(1, v.getPatternLine().size());
	}
}
