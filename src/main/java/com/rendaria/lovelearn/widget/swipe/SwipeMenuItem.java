/*
 * Plain holder of one button's look, read once when its row is built; a value set after that does
 * not reach buttons that already exist.
 */
package com.rendaria.lovelearn.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its background, width in pixels and title.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * The button is laid out exactly this many pixels wide.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** Title size in sp. */
	public void setTitleSize(int titleSize) {
		// A size of 0 or less keeps the TextView's default size.
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		// Used as it is. The default 0 is a fully transparent colour, so a visible title needs
		// this to be set.
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
