/*
 * Adds no behaviour to ComGridImageView. OnAddImgListener is an empty subclass of its item
 * listener, and setOnAddImgListener hands the listener straight to setOnItemImgListener, so a
 * listener set here is handled exactly like one set there.
 */
package net.ixvetor.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rendaria.lovelearn.widget.ComGridImageView;

/**
 * The picture grid with an add cell used to attach pictures: the app's ComGridImageView, with
 * its listener under the name the screens use. OnItemClick gets the picture's index, or -1 for
 * the add cell.
 */
public class PreviewImageView extends ComGridImageView {

	public static abstract class OnAddImgListener extends ComGridImageView.OnItemImgListener {
	}

	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAddImgListener(OnAddImgListener listener) {
		setOnItemImgListener(listener);
	}
}
