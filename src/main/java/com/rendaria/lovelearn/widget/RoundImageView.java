/*
 * Clips the image to a rounded rectangle the size of the view, then lets ImageView draw inside
 * that clip. The radius set by setRectAdius is capped at half the shorter side, so the
 * Float.MAX_VALUE default always becomes that cap.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners. The corner radius is in pixels; a radius of half
 * the shorter side or more draws a circle, which is also the default.
 */
public class RoundImageView extends ImageView {

	private float mRadius = Float.MAX_VALUE;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRectAdius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Before layout there is no area to clip to, so the image is drawn unclipped.
		if (w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// Example: a 200 by 100 view with radius 80 uses 50, which makes both ends semicircles.
		float r = Math.min(mRadius, Math.min(w, h) / 2f);
		mClipPath.reset();
		mRect.set(0, 0, w, h);
		mClipPath.addRoundRect(mRect, r, r, Path.Direction.CW);
		// The clip is undone afterwards so it does not affect anything drawn after this view.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
