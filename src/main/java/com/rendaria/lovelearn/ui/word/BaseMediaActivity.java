/*
 * Base activity that plays an audio file with a MediaPlayer and records through the shared
 * AudioStreamManager. startPlayer(path) resets the player and prepares it asynchronously;
 * onPrepared then starts playback together with a countdown sized to the track's duration. The
 * countdown reports the remaining time to onSeekBarPlayer every 100 ms and calls onPlayCompletion
 * when it ends. OnRecorderBtnTouchListener records while the button is held, discards the take if
 * the finger left the button, and otherwise plays the file at getRecordPath back and calls
 * finishRecord. finish stops the countdown and releases the player.
 */
package com.rendaria.lovelearn.ui.word;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

import java.io.File;

import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.common.FileUtils;

public class BaseMediaActivity extends BaseFragmentActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	protected MediaPlayer mMediaPlayer;
	private GetCodeTimer mTimer = null;
	protected boolean initPlayer;
	protected AudioStreamManager mAudioStreamManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAudioStreamManager = AudioStreamManager.getInstance();
	}

	/**
	 * initPlayer records whether setup got through prepareAsync; onPrepared only starts playback
	 * when it is true and shows an error toast otherwise.
	 */
	protected void startPlayer(final String videoPath) {
		if (videoPath == null) {
			initPlayer = false;
		}
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			// Reset returns a reused player to the idle state, which MediaPlayer requires before
			// setDataSource.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(videoPath);
			mMediaPlayer.prepareAsync();
			initPlayer = true;
		} catch (Exception e) {
			initPlayer = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mMediaPlayer != null) {
			if (initPlayer) {
				startPlayer();
			} else {
				Toast.makeText(this, R.string.init_media_player_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void startPlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
				stopTimer();
				// Any earlier countdown is stopped first so only one runs; a 3000 ms track gives
				// about 30 ticks at the 100 ms interval.
				mTimer = new GetCodeTimer(mMediaPlayer.getDuration());
				mTimer.start();
			}
		} catch (Exception e) {

		}
	}

	protected void stopPlayer() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * After release the native player is gone, so the field is nulled and the next
	 * startPlayer(path) builds a new one.
	 */
	protected void releasePlayer() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	protected void pausePlayer() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void finish() {
		stopTimer();
		releasePlayer();
		super.finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlayCompletion();
	}
	
	/**
	 * Called both by MediaPlayer's completion callback and by the countdown's onFinish, so it can
	 * run twice for one playback and overrides must tolerate that.
	 */
	public void onPlayCompletion() {
		
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void onSeekBarPlayer(long millisUntilFinished) {
	}

	/**
	 * CountDownTimer delivers onTick and onFinish on the thread that created it, here the UI
	 * thread inside onPrepared.
	 */
	class GetCodeTimer extends CountDownTimer {

		public GetCodeTimer(long millisInFuture) {
			super(millisInFuture, 100);
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			onSeekBarPlayer(millisUntilFinished);
		}

		@Override
		public final void onFinish() {
			onPlayCompletion();
		}

	}

	public class OnRecorderBtnTouchListener implements View.OnTouchListener {
		
		private Rect recordBtnRect;
		boolean isAborting = false;
		private boolean isApplyAbort;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every touch event pauses any playback so it does not sound while recording.
			pausePlayer();

			if (isAborting)
				return false;

			// The button's bounds are computed once, in screen coordinates to match getRawX and
			// getRawY, so later layout moves are not picked up.
			if (recordBtnRect == null) {
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);
				recordBtnRect = new Rect(loc[0], loc[1], loc[0] + v.getWidth(),
						loc[1] + v.getHeight());
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isApplyAbort = false;
				mAudioStreamManager.startGather(getRecordPath());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Dragging outside the button marks the take for discarding and moving back inside
				// clears the mark; the decision is only applied on release or cancel.
				if (recordBtnRect.contains((int) event.getRawX(),
						(int) event.getRawY())) {
					isApplyAbort = false;
				} else {
					isApplyAbort = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {

				if (isApplyAbort) {
					mAudioStreamManager.cancelGather();
				} else {
					mAudioStreamManager
							.stopGather();
					// Playback and finishRecord only happen when the recorded file exists.
					if(FileUtils.checkFilePathExists(getRecordPath())){
						try {
							startPlayer(getRecordPath());
							finishRecord();
						} catch (Exception e) {
						}
					}
				}
			}

			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	}
	
	public void finishRecord() {
	}

	/**
	 * Builds the app path plus word/record.mp3 and creates the directory if missing, so every
	 * recording goes to the same file.
	 */
	public String getRecordPath() {
		String file_path = FileUtils.getAppPath() + "/word/";
		File savedir = new File(file_path);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		return new StringBuilder(file_path).append("record.mp3").toString();
	}

}
