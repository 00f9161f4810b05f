/*
 * Scrolls lines of text across this layout one after another. setData stores the texts and a tag
 * number, clears any old views and starts a background thread. That thread posts one message per
 * index to the handler every 2 seconds. The handler adds a randomly sized and colored TextView
 * that slides right to left. When the last line's animation ends and no views remain, the cycle
 * starts again. The view's own tag must convert to an integer equal to currentTag; as soon as it
 * differs, the thread, the handler and the animation listener all stop and clear the views.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class PopTxtContain extends RelativeLayout implements Runnable {

	class TanInterpolator implements Interpolator {
		@Override
		public final float getInterpolation(float t) {
			// The curve maps 0 to 0, 0.5 to 0.5 and 1 to 1. Its slope is about 0.79 in the middle
			// and about 1.57 at the ends, so text moves slower mid-screen and faster near the
			// edges.
			return (float) (Math.tan((t * 2 - 1) / 4 * Math.PI) / 2 + 0.5f);
		}
	}

	public PopTxtContain(Context context) {
		super(context);
	}

	public PopTxtContain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopTxtContain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ArrayList<CharSequence> texts = null;
	private int currentTag = -1;

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built this view. Message 0 shows the text at arg1; message 1 clears all views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				int index = msg.arg1;
				// tag不一样，移除窗口,停止
				if (Integer.valueOf(getTag().toString()) != currentTag) {
					clearViews();
					break;
				}
				if (findViewWithTag(index) == null) {
					showText(index);
				}
				break;
			}
			case 1: {
				clearViews();
				break;
			}
			}
		}
	};

	public final void startPlaying() {
		new Thread(this).start();
	}

	/**
	 * A view already tagged with this index is left alone, so the same line is never shown twice
	 * at once.
	 */
	public final void showText(int index) {
		if (findViewWithTag(index) != null)
			return;
		// A null entry exits through the label break without adding a view; an index beyond the
		// list is caught and ignored.
		textloop: try {
			CharSequence text = texts.get(index);
			if (text == null)
				break textloop;

			TextView textView = new TextView(getContext());

			CharSequence string = text;
			// getRandom(6) yields 1 to 6, so sizes run from 11 to 16 sp. Text longer than 18
			// characters is fixed at 12 sp.
			float textSize = getRandom(6) + 10;
			if (string.length() > 18) {
				textSize = 12;
			}
			textView.setTextSize(textSize);

			textView.setText(string);
			textView.setSingleLine();
			textView.setTextColor(Color.parseColor(getRandomColor()));

			int lineWidth = getRight() - getLeft() - getPaddingLeft();

			int lineHeight = 25;
			// Rows repeat every five lines, 25 px apart. For example, index 7 lands on row 2 with
			// a 50 px top margin.
			int topMargin = (index % 5) * lineHeight;
			textView.setTag(Integer.valueOf(index));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = topMargin;
			textView.setLayoutParams(params);

			Context context = getContext();

			Animation translateAnimation = new TranslateAnimation(lineWidth,
					-getWindowWidth(getContext()), 0, 0);

			// The duration scales with distance: a 1000 px line and a 1080 px window give 2080 /
			// 1080 × 4000 ≈ 7703 ms.
			translateAnimation
					.setDuration((long) (Math.abs(-getWindowWidth(getContext())
							- lineWidth)
							* 1.0f / getWindowWidth(context) * 4000));

			translateAnimation.setInterpolator(new TanInterpolator());
			translateAnimation.setFillAfter(true);
			translateAnimation.setAnimationListener(new TextAnimationListener(
					this, textView, index));

			textView.startAnimation(translateAnimation);
			
			addView(textView);
			return;
			
		} catch (IndexOutOfBoundsException e) {
		}

	}

	/**
	 * Returns a value from 1 to limit, or 0 when limit is 0.
	 */
	public static int getRandom(int limit) {
		return limit == 0 ? 0 : Math.abs(new Random().nextInt()) % limit + 1;
	}

	public static String getRandomColor() {

		String[] colors = new String[] { "#00fcf3", "#ed0000", "#ff35ad",
				"#00c6ff", "#b3ff07", "#ff3d74", "#00ff12", "#ffffff", };

		int index = getRandom(8);

		// getRandom(8) gives 1 to 8, so subtracting 1 indexes the eight colors.
		return colors[index - 1];
	}

	public static float getWindowWidth(Context context) {
		WindowManager winManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = winManager.getDefaultDisplay().getWidth();
		winManager.getDefaultDisplay().getHeight();
		return width;
	}

	public final void setData(ArrayList<CharSequence> strings, int tagIndex) {
		clearViews();
		this.texts = strings;
		currentTag = tagIndex;
		startPlaying();
	}

	public final void clearViews() {
		while (getChildCount() > 0) {
			View childAt = getChildAt(0);
			childAt.clearAnimation();
			removeView(childAt);
		}
	}

	@Override
	public void run() {
		// This runs on the worker thread and only posts messages, so all view changes happen on
		// the handler's thread.
		if (texts == null || texts.size() <= 0) {
			handler.sendEmptyMessage(1);
			return;
		}
		for (int i = 0; i < texts.size(); i++) {
			// tag不一样，移除窗口,停止
			if (Integer.valueOf(getTag().toString()) != currentTag) {
				handler.sendEmptyMessage(1);
				return;
			}
			handler.obtainMessage(0, i, 0).sendToTarget();
			SystemClock.sleep(2000);
		}
	}

	class TextAnimationListener implements Animation.AnimationListener {
		PopTxtContain mTxtView;
		private TextView textView;
		private int index;

		TextAnimationListener(PopTxtContain mTxtView, TextView textView,
				int index) {
			this.mTxtView = mTxtView;
			this.textView = textView;
			this.index = index;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			textView.clearAnimation();
			// 删除TextView
			mTxtView.removeView(textView);

			// tag不一样，移除窗口,停止
			if (Integer.valueOf(mTxtView.getTag().toString()) != mTxtView.currentTag) {
				mTxtView.handler.sendEmptyMessage(1);

			} else {
				// 判断消息是否播放完毕，并且已没有动画在执行
				if (mTxtView.texts != null
						&& index == mTxtView.texts.size() - 1
						&& mTxtView.getChildCount() == 0) {
					mTxtView.clearViews();
					mTxtView.startPlaying();
				}
			}
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

}
