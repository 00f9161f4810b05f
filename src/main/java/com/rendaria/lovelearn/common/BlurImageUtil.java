/*
 * Blurs by shrinking the bitmap eight times and then running two rounds of separable box blur in
 * place on its pixel array. It returns the small blurred bitmap and leaves the caller's bitmap
 * untouched.
 */
package com.rendaria.lovelearn.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of pictures, used as page backgrounds.
 */
public class BlurImageUtil {

	/** Pictures are shrunk by this factor before blurring; the copy is stretched when drawn. */
	private static final int SCALE = 8;
	private static final int RADIUS = 6;

	/**
	 * Returns a small blurred copy of bitmap. imageUri names the picture's source and does not
	 * change the result.
	 */
	public static Bitmap Blur(Context context, String imageUri, Bitmap bitmap) {
		// Math.max keeps each side at least 1, so a picture under 8 px still gives a valid bitmap;
		// for example 1080x1920 becomes 135x240.
		int w = Math.max(1, bitmap.getWidth() / SCALE);
		int h = Math.max(1, bitmap.getHeight() / SCALE);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true)
				.copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		// Two passes of a horizontal then vertical box blur come close to a gaussian blur.
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, w, h, RADIUS, true);
			boxBlur(pix, w, h, RADIUS, false);
		}
		small.setPixels(pix, 0, w, 0, 0, w, h);
		return small;
	}

	/**
	 * Averages each pixel with its neighbours within radius along one axis, per channel.
	 */
	private static void boxBlur(int[] pix, int w, int h, int radius,
			boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int[] out = new int[len];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends of the line, so edge pixels average fewer
				// neighbours: with radius 6, pixel 0 averages 7 pixels and middle pixels average
				// 13.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i
						+ radius); k++) {
					int c = pix[horizontal ? line * w + k : k * w + line];
					a += (c >>> 24);
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[i] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8)
						| (b / n);
			}
			// Results are buffered in out and copied back only after the whole line is done, so
			// later pixels average the original values, not ones already blurred.
			for (int i = 0; i < len; i++) {
				pix[horizontal ? line * w + i : i * w + line] = out[i];
			}
		}
	}
}
