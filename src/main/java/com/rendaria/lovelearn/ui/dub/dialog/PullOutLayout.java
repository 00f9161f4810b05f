/*
 * Draws a translucent mask over the whole layout with one cleared hole in it, then draws the child
 * views over the mask. Each of the three set*Location methods picks the hole's shape, stores its
 * geometry in the shared fields and asks for a redraw. Only the last call counts, because each
 * call overwrites mShape. Until one of them is called, mShape stays SHAPE_NONE and the mask has no
 * hole.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A dimmed full-screen layer with one clear hole (a rectangle, a circle or a rounded rectangle)
 * over the view a guide points at. Children (the hint images) are drawn on top.
 */
public class PullOutLayout extends RelativeLayout {

	private static final int SHAPE_NONE = 0;
	private static final int SHAPE_RECT = 1;
	private static final int SHAPE_CIRCLE = 2;
	private static final int SHAPE_ROUND_RECT = 3;

	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Draws the hole. With CLEAR, every pixel it covers on the layer becomes fully transparent, so
	 * this paint's colour plays no part.
	 */
	private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mShape = SHAPE_NONE;
	/**
	 * Centre and radius of the circle; mRadius is also the corner radius of the rounded rectangle.
	 */
	private float mCx, mCy, mRadius;

	public PullOutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the no-drawing flag that a ViewGroup sets by default.
		setWillNotDraw(false);
		mMaskPaint.setColor(Color.parseColor("#B3000000"));
		mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setRectLocation(float left, float top, float right, float bottom) {
		mShape = SHAPE_RECT;
		mRect.set(left, top, right, bottom);
		invalidate();
	}

	public void setCircleLocation(int cx, int cy, int radius) {
		mShape = SHAPE_CIRCLE;
		mCx = cx;
		mCy = cy;
		mRadius = radius;
		invalidate();
	}

	public void setRoundRectLocation(float left, float top, float right, float bottom, int radius) {
		mShape = SHAPE_ROUND_RECT;
		mRect.set(left, top, right, bottom);
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The mask and its hole are drawn on their own layer, so CLEAR opens the hole in the mask
		// only; the children follow on top.
		int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
		// With SHAPE_NONE no case matches, so the mask is left whole.
		switch (mShape) {
		case SHAPE_RECT:
			canvas.drawRect(mRect, mHolePaint);
			break;
		case SHAPE_CIRCLE:
			canvas.drawCircle(mCx, mCy, mRadius, mHolePaint);
			break;
		case SHAPE_ROUND_RECT:
			canvas.drawRoundRect(mRect, mRadius, mRadius, mHolePaint);
			break;
		}
		// Restoring composites the layer, with its hole, onto the canvas before the children are
		// drawn.
		canvas.restoreToCount(saved);
		super.dispatchDraw(canvas);
	}
}
