package com.phatware.android.recotest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for PhatWare WritePad's InkView (the pad the child writes on, whose strokes the
 * recogniser turns into text). It draws no ink: a test "writes" a word with setRecognizedText,
 * and the view reports that text to its listener as the recogniser would once the pen is lifted.
 */
public class InkView extends View {

	// Set by the screen once it is bound to the recogniser service.
	public RecognizerService mBoundService;

	private OnRecognizedTextListener mListener;

	public InkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRecognizedTextListener(OnRecognizedTextListener listener) {
		mListener = listener;
	}

	/**
	 * Test hook: the text the child wrote. It is reported to the listener on the main thread,
	 * after the current task, as a recognition result arrives.
	 */
	public void setRecognizedText(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.OnRecognized(text);
				}
			}
		});
	}
}
