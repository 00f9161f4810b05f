/*
 * Wires a press-and-hold recording flow onto the shared AudioStreamManager singleton. Touch down
 * clears the old file and starts gathering, touch up or cancel stops it and reads the length, and
 * ticks in between update the duration shown on record. Playback uses its own MediaPlayer in
 * mPlayer, which is released first on every start of recording, on every replay and on detach.
 */
package com.rendaria.lovelearn.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.rendaria.lovelearn.R;

import java.io.File;

/**
 * Footer for replying by voice: hold the record button to record, tap the recording (record)
 * to hear it, press iv_submit to send it (the host wires iv_submit). The recording is kept in
 * one file, getRecordPath(); getTimeLen() gives its length in milliseconds.
 */
public class ReplyTeaMsgFooter extends LinearLayout implements
		AudioStreamManager.OnRecordTickListener {

	public View iv_submit;
	public AudioPlayButton record;
	private View btn_record;

	private int timeLen;
	private MediaPlayer mPlayer;

	public ReplyTeaMsgFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp converted to pixels; for example at density 2.0 the padding is 16 px.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setBackgroundResource(R.color.app1_footer_bg);
		LayoutInflater.from(context).inflate(R.layout.reply_tea_msg_footer,
				this, true);
		iv_submit = findViewById(R.id.iv_submit);
		record = (AudioPlayButton) findViewById(R.id.reply_record);
		btn_record = findViewById(R.id.btn_reply_record);
		record.showAsAbortRecorded();

		btn_record.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getActionMasked ignores the pointer index bits, and returning true for every
				// action keeps the gesture, so the up event reaches this listener.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					v.setPressed(true);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecord();
					v.setPressed(false);
					return true;
				}
				return true;
			}
		});
		record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playRecord();
			}
		});
	}

	public String getRecordPath() {
		File dir = getContext().getExternalFilesDir(null);
		if (dir == null) {
			dir = getContext().getFilesDir();
		}
		// The name is the same every time, so only one reply recording exists on disk.
		return new File(dir, "reply_tea_msg.mp3").getAbsolutePath();
	}

	/** Length of the last recording in milliseconds. */
	public int getTimeLen() {
		return timeLen;
	}

	private void startRecord() {
		stopPlay();
		// A new recording replaces the previous one.
		new File(getRecordPath()).delete();
		timeLen = 0;
		AudioStreamManager manager = AudioStreamManager.getInstance();
		manager.setOnRecordTickListener(this);
		if (manager.startGather(getRecordPath())) {
			record.showAsRecording();
		}
	}

	private void stopRecord() {
		AudioStreamManager manager = AudioStreamManager.getInstance();
		// Guards against a touch up with no recording running, for example when startGather
		// returned false.
		if (!manager.mGathering) {
			return;
		}
		manager.stopGather();
		timeLen = manager.getTimeLen();
		record.showAsRecorded();
		record.setDuration(timeLen);
	}

	@Override
	public void onUpdateing(final long currrecorderPosition) {
		// Ticks come from the recorder's timer thread.
		post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the main thread, because a tick posted just before stopRecord
				// could otherwise overwrite the final duration.
				if (AudioStreamManager.getInstance().mGathering) {
					record.setDuration(currrecorderPosition);
				}
			}
		});
	}

	private void playRecord() {
		stopPlay();
		// There is nothing to play before the first recording.
		if (!new File(getRecordPath()).exists()) {
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(getRecordPath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Released on completion, so the next tap builds a new player from the current
					// file.
					stopPlay();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			stopPlay();
		}
	}

	private void stopPlay() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
			}
			mPlayer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the player when the view leaves the window, so audio does not keep playing
		// after the screen closes.
		stopPlay();
		super.onDetachedFromWindow();
	}
}
