/*
 * Small replacement for FancyCoverFlow (at.technikum.mti.fancycoverflow), written here for
 * LoveLearn: a Gallery carousel whose cards away from the centre are turned (maxRotation),
 * scaled down (towards scaleDownGravity) and faded (unselectedAlpha), the more the farther they
 * are, up to actionDistance from the centre.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/** The effects reach full strength half a cover flow width plus half a card from the centre. */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private final Camera transformationCamera = new Camera();
	private float unselectedAlpha = 0.3f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		setSpacing(0);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Children are not invalidated while the gallery scrolls, so ask for the next frame.
		child.invalidate();

		final int coverFlowWidth = getWidth();
		final int coverFlowCenter = coverFlowWidth / 2;
		final int childWidth = child.getWidth();
		final int childHeight = child.getHeight();
		final int childCenter = child.getLeft() + childWidth / 2;
		final int distance = actionDistance == ACTION_DISTANCE_AUTO
				? (int) ((coverFlowWidth + childWidth) / 2.0f) : actionDistance;
		if (distance <= 0) {
			return false;
		}
		// -1 (far left) .. 0 (centre) .. 1 (far right)
		final float effectsAmount = Math.min(1.0f, Math.max(-1.0f, (childCenter - coverFlowCenter) / (float) distance));

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		if (unselectedAlpha != 1) {
			t.setAlpha((unselectedAlpha - 1) * Math.abs(effectsAmount) + 1);
		}
		final Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			transformationCamera.save();
			transformationCamera.rotateY((int) (-effectsAmount * maxRotation));
			transformationCamera.getMatrix(matrix);
			transformationCamera.restore();
		}
		if (unselectedScale != 1) {
			final float zoom = (unselectedScale - 1) * Math.abs(effectsAmount) + 1;
			final float anchorX = childWidth / 2.0f;
			final float anchorY = childHeight * scaleDownGravity;
			matrix.preTranslate(-anchorX, -anchorY);
			matrix.postScale(zoom, zoom);
			matrix.postTranslate(anchorX, anchorY);
		}
		return true;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
