/*
 * ViewPager calls transformPage for each visible page with its offset, -1 to 1 around the current
 * page. Each branch sets alpha, translation and scale through the NineOldAndroids ViewHelper.
 */
package com.rendaria.lovelearn.common;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page turn where the page leaving to the left slides away and the next page rises from
 * behind it: it fades in and grows from 75% while staying in place.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		if (position < -1) {
			// Off-screen to the left.
			ViewHelper.setAlpha(view, 0);
		} else if (position <= 0) {
			// The current page moving left: plain slide.
			ViewHelper.setAlpha(view, 1);
			// All three values are reset because a page view keeps the properties it was given
			// while it was the incoming page.
			ViewHelper.setTranslationX(view, 0);
			ViewHelper.setScaleX(view, 1);
			ViewHelper.setScaleY(view, 1);
		} else if (position <= 1) {
			// The next page: fade in and counter the slide so it stays behind the current page.
			ViewHelper.setAlpha(view, 1 - position);
			// Translating by -position times the width cancels the pager's own slide; for example
			// at 0.5 the page has alpha 0.5 and scale 0.875.
			ViewHelper.setTranslationX(view, pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
					* (1 - Math.abs(position));
			ViewHelper.setScaleX(view, scaleFactor);
			ViewHelper.setScaleY(view, scaleFactor);
		} else {
			// Off-screen to the right.
			ViewHelper.setAlpha(view, 0);
		}
	}
}
