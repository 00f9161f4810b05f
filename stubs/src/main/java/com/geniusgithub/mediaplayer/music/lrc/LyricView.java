/*
 * Small replacement for the LyricView of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.music.lrc), written here for LoveLearn: shows the lyric lines,
 * the line being sung highlighted in the middle, the lines before and after above and below it.
 */
package com.geniusgithub.mediaplayer.music.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LyricView extends View {

	private static final Pattern TIME_SPLIT = Pattern.compile("[:.,\uFF0C\u3002]");

	private final List<LyricObject> mLyrics = new ArrayList<LyricObject>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mLineHeight;
	private int mCurIndex = -1;

	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.parseColor("#CCFFFFFF"));
		mCurPaint.setTextAlign(Paint.Align.CENTER);
		mCurPaint.setTextSize(textSize * 1.15f);
		mCurPaint.setColor(Color.parseColor("#FFFFD54F"));
		mLineHeight = textSize * 2;
	}

	/**
	 * Milliseconds of a time text: "mm:ss", "mm:ss.xx" or "hh:mm:ss,mmm" (':' and ASCII or
	 * full-width ',' '.' as separators); the part after the seconds is a fraction of a second, so
	 * "01:02.5" is 62500. Unreadable text gives 0.
	 */
	public static int getTimeMillis(String time) {
		if (time == null) {
			return 0;
		}
		try {
			String[] parts = TIME_SPLIT.split(time.trim());
			int fraction = 0;
			int secondsParts = parts.length;
			boolean hasFraction = time.matches(".*[.,\uFF0C\u3002]\\s*\\d+\\s*$");
			if (hasFraction) {
				String f = parts[parts.length - 1].trim();
				// Scaled by its digits: "5" is 500 ms, "50" is 500 ms, "500" is 500 ms.
				fraction = (int) Math.round(Double.parseDouble("0." + f) * 1000);
				secondsParts--;
			}
			int seconds = 0;
			for (int i = 0; i < secondsParts; i++) {
				seconds = seconds * 60 + Integer.parseInt(parts[i].trim());
			}
			return seconds * 1000 + fraction;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Shows these lines (sorted by time as given); null or empty clears the view. */
	public void setLyricList(List<LyricObject> lyrics) {
		mLyrics.clear();
		if (lyrics != null) {
			mLyrics.addAll(lyrics);
		}
		mCurIndex = -1;
		invalidate();
	}

	/** Highlights the line sung at this time of the track. */
	public void setCurrentTime(int timeMillis) {
		int index = -1;
		for (int i = 0; i < mLyrics.size(); i++) {
			if (mLyrics.get(i).timeline <= timeMillis) {
				index = i;
			} else {
				break;
			}
		}
		if (index != mCurIndex) {
			mCurIndex = index;
			invalidate();
		}
	}

	/** The index of the highlighted line, -1 for none. */
	public int getCurrentIndex() {
		return mCurIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLyrics.isEmpty()) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int cur = Math.max(mCurIndex, 0);
		for (int i = 0; i < mLyrics.size(); i++) {
			float y = centerY + (i - cur) * mLineHeight;
			if (y < -mLineHeight || y > getHeight() + mLineHeight) {
				continue;
			}
			String text = mLyrics.get(i).lrc == null ? "" : mLyrics.get(i).lrc;
			canvas.drawText(text, centerX, y, i == mCurIndex ? mCurPaint : mPaint);
		}
	}
}
