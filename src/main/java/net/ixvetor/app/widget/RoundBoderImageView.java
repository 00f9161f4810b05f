/*
 * onDraw turns the drawable into a bitmap, scales it so its shorter side spans the circle's
 * diameter, centres it on the view, and paints it through a BitmapShader as a filled circle; a
 * stroked circle then draws the border around it. With no usable bitmap, or before the view has a
 * size, the plain ImageView drawing is used. The matrix and both paints are reused on every draw,
 * and a new shader is built each time.
 */
package net.ixvetor.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle (centre-cropped) with a thin white
 * border.
 */
public class RoundBoderImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final float mBorderWidth;

	public RoundBoderImageView(Context context) {
		this(context, null);
	}

	public RoundBoderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The border is 2 dp converted to pixels, e.g. 6 px at density 3.
		mBorderWidth = 2 * getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int w = getWidth();
		int h = getHeight();
		if (bitmap == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		// The radius is reduced by the border width so the stroke stays inside the view: a 100 x
		// 80 view with a 6 px border gives radius 80/2 - 6 = 34.
		float radius = Math.min(w, h) / 2f - mBorderWidth;
		// Centre-crop the bitmap onto the circle's square.
		float size = radius * 2;
		// With radius 34 the size is 68, so a 200 x 100 bitmap scales by 0.68 to 136 x 68, and the
		// translate centres it, leaving 34 px outside the circle on each side.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mMatrix.reset();
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		// A stroke is centred on its path, so radius plus half the border puts the whole stroke
		// between the picture's edge and radius + border.
		canvas.drawCircle(cx, cy, radius + mBorderWidth / 2f, mBorderPaint);
	}

	private static Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn once into a new bitmap at their intrinsic size; those without
		// one, such as colour drawables that report -1, fall back to super.onDraw.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
