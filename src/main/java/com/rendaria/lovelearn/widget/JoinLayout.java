/*
 * Computes picture sizes and positions for a square group avatar. size(count) returns fractions of
 * the container width, and offset scales them by that width into pixel positions. Callers pass the
 * result of size into offset with the same count.
 */
package com.rendaria.lovelearn.widget;

/**
 * Where the pictures of a group avatar go: up to four square pictures in a square container,
 * one large and centred, or two, three (one above two) or four (two by two) at half size.
 * Sizes and offsets are fractions of, or pixels in, the container's width.
 */
public class JoinLayout {

	/** Pictures a group avatar shows at most. */
	public static int max() {
		return 4;
	}

	/**
	 * Returns {picture side, gap}, both as fractions of the container's width.
	 */
	public static float[] size(int count) {
		if (count <= 1) {
			// One picture takes 0.9 of the width and is centred, leaving 0.05 on each side.
			return new float[] { 0.9f, 0.05f };
		}
		// Two pictures and three equal gaps fill the width: 2 * 0.46 + 3 * 0.0267 = 1.
		float side = 0.46f;
		return new float[] { side, (1 - 2 * side) / 3 };
	}

	/**
	 * Returns the {x, y} pixel offset of picture index of count in a container containerW wide,
	 * with sizes from size(count).
	 */
	public static float[] offset(int count, int index, float containerW,
			float[] sizes) {
		float side = sizes[0] * containerW;
		float gap = sizes[1] * containerW;
		float centre = (containerW - side) / 2;
		switch (count) {
		case 1:
			return new float[] { centre, centre };
		case 2:
			// A row of two, centred vertically. At width 100 the side is 46 and the gap about
			// 2.67, so index 1 sits at x = 2.67 + 48.67 = 51.33.
			return new float[] { gap + index * (side + gap), centre };
		case 3:
			if (index == 0) {
				return new float[] { centre, gap };
			}
			// Indexes 1 and 2 form the lower row, starting one gap below the upper picture.
			return new float[] { gap + (index - 1) * (side + gap), 2 * gap + side };
		default:
			// index % 2 picks the column and index / 2 picks the row. At width 100, index 3 sits
			// at (51.33, 51.33).
			return new float[] { gap + (index % 2) * (side + gap),
					gap + (index / 2) * (side + gap) };
		}
	}
}
