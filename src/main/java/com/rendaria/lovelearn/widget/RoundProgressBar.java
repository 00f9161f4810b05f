/*
 * Draws a progress ring from three fields written by the setters, and each setter asks for a
 * redraw with postInvalidate. The setters and onDraw are synchronized on the view, so a draw reads
 * one consistent set of values. All geometry scales with the view's shorter side: the ring's
 * stroke, the pause bars and the text size are fractions of it.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, the percentage written in its middle. While a
 * download is paused (setDownPause(true)) the ring turns grey and shows two pause bars instead.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private static final int RING_COLOR = 0xFFDDDDDD;
	private static final int PROGRESS_COLOR = 0xFF4CAF50;
	private static final int PAUSED_COLOR = 0xFF9E9E9E;
	private static final int TEXT_COLOR = 0xFF333333;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Always above 0, because setMax ignores other values; onDraw divides by it.
	 */
	private int max = 100;
	private int progress;
	private boolean isDownPause;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		// A value of 0 or less keeps the previous max.
		if (max > 0) {
			this.max = max;
		}
		postInvalidate();
	}

	/** Progress is kept between 0 and max. */
	public synchronized void setProgress(int progress) {
		// With max 100, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public synchronized void setDownPause(boolean downPause) {
		isDownPause = downPause;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is a twelfth of the side and at least 2 px. The radius is pulled in by half
		// the stroke so the ring stays inside the view; at 120 px the stroke is 10 and the radius
		// 55.
		float stroke = Math.max(2f, size / 12f);
		float radius = size / 2f - stroke / 2f;

		// Background ring.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// Progress arc from twelve o'clock.
		mPaint.setColor(isDownPause ? PAUSED_COLOR : PROGRESS_COLOR);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep is the progress fraction of 360 degrees, so 25 of 100 gives 90. The start of
		// -90 is used because angle 0 points to the right.
		canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);

		// FILL is used for the bars and the text. The next draw sets STROKE again before drawing
		// the rings.
		mPaint.setStyle(Paint.Style.FILL);
		if (isDownPause) {
			// Two pause bars.
			float barW = size / 10f;
			float barH = size / 3f;
			canvas.drawRect(cx - barW * 1.5f, cy - barH / 2, cx - barW * 0.5f,
					cy + barH / 2, mPaint);
			canvas.drawRect(cx + barW * 0.5f, cy - barH / 2, cx + barW * 1.5f,
					cy + barH / 2, mPaint);
		} else {
			mPaint.setColor(TEXT_COLOR);
			mPaint.setTextSize(size / 4f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// The percentage is truncated, so 2 of 3 shows 66%.
			String text = (int) (100f * progress / max) + "%";
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Moves the baseline so that the vertical middle of the text sits on cy.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}
}
