/*
 * Lays out up to JoinLayout.max() images from URLs as round-bordered child views inside this
 * container, replacing any earlier children. JoinLayout supplies the child size as a fraction of
 * the container width and each child's offset. ImageLoader fetches each image with the
 * avatorOptions taken from the LoveLearnSyncImg interface.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rendaria.lovelearn.common.LoveLearnSyncImg;

import java.util.List;

import net.ixvetor.app.widget.RoundBoderImageView;

public class MultiBitmapView extends RelativeLayout implements LoveLearnSyncImg {

	public MultiBitmapView(Context context) {
		super(context);
	}

	public MultiBitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiBitmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmaps(List<String> bitmaps) {
		// A null or empty list returns at once and leaves the current children in place.
		if (bitmaps == null || bitmaps.size() == 0) {
			return;
		}
		if (bitmaps.size() > JoinLayout.max()) {
			bitmaps = bitmaps.subList(0, JoinLayout.max() - 1);
		}
		int childCount = Math.min(bitmaps.size(), JoinLayout.max());
		float[] sizes = JoinLayout.size(bitmaps.size());
		// The width comes from the layout params, so it must be a fixed pixel size before this
		// call. For example, sizes[0] = 0.5 and a 200 px container give 100 px square children.
		int containerW = getLayoutParams().width;
		int childW = (int) (sizes[0] * containerW);
		removeAllViews();
		for (int i = 0; i < bitmaps.size(); i++) {

			// The offset array holds the left and top margins in pixels for slot i, which places
			// each child absolutely inside the RelativeLayout.
			float[] offset = JoinLayout.offset(childCount, i, containerW,
					sizes);

			RoundBoderImageView child = new RoundBoderImageView(getContext());

			LayoutParams childParam = new LayoutParams(childW, childW);
			childParam.setMargins((int) offset[0], (int) offset[1], 0, 0);
			child.setLayoutParams(childParam);
			ImageLoader.getInstance().displayImage(bitmaps.get(i), child,
					avatorOptions);
			addView(child);
		}
	}
}
