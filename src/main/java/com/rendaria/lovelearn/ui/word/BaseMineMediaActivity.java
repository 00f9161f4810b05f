/*
 * Base activity that plays one subtitle segment (DubSrt) of a media file. initPlayer resets the
 * player and prepares it asynchronously. onPrepared asks the subclass for the segment at
 * mCurDubSrtIndex, seeks to its begin time, then starts a polling timer and playback. Every 55 ms
 * the timer reads the position on its background thread and, on the UI thread, either reports
 * progress or, once the segment's end time is reached, stops polling, pauses and calls
 * OnCompletionMediaPlayer. Subclasses must set mCurDubSrtIndex before preparation completes.
 */
package com.rendaria.lovelearn.ui.word;

import android.media.MediaPlayer;

import com.rendaria.lovelearn.bean.DubSrt;

import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.base.BaseFragmentActivity;

public abstract class BaseMineMediaActivity extends BaseFragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener {

	protected int mCurDubSrtIndex;
	protected String videoPath;
	protected DubSrt mSrt = null;
	protected MediaPlayer mMediaPlayer;

	/**
	 * Returns true only for a non-null path whose setup reached prepareAsync; the old timer is
	 * stopped first so it cannot poll a player being reset.
	 */
	protected boolean initPlayer(String videoPath){
		boolean result = false;
		if (videoPath != null) {
			try {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}
				stopTimer();
				this.videoPath = videoPath;
				mMediaPlayer.reset();
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setDataSource(videoPath);
				mMediaPlayer.prepareAsync();
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		OnCompletionMediaPlayer();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mMediaPlayer != null) {
			playPreparedSrt();
		}
	}
	
	private void playPreparedSrt() {
		// With no segment the player starts from its current position, and the timer task returns
		// early on every run, so no end check or progress report happens.
		mSrt = getCurDubSrtItem(mCurDubSrtIndex);
		if (mSrt != null) {
			mMediaPlayer.seekTo(mSrt.getBeginTime());
		}
		startTimer();
		startPlayer();
	}
	
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimerTask = new TimerTask() {
			public void run() {
				timerTaskInSingleModule();
			}

			private void timerTaskInSingleModule() {
				if (mMediaPlayer == null || mSrt == null
						|| !mMediaPlayer.isPlaying()) {
					return;
				}
				final int mPlayerPos = mMediaPlayer.getCurrentPosition();
				// For example, with an end time of 5200 ms a position of 5210 ms stops the
				// segment.
				if (mPlayerPos >= mSrt.getEndTime()) {
					runOnUiThread(new Runnable() {
						public void run() {
							stopTimer();
							pausePlayer();
							OnCompletionMediaPlayer();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							// The position passed is absolute within the file, not an offset into
							// the segment.
							onSeekBarPlayer(mSrt.getTimeLen(), mPlayerPos);
						}
					});
				}

			}

		};
		mTimer.schedule(mTimerTask, 0, 55);
	}

	private void stopTimer() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The player is stopped before reset and release.
	 */
	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	protected void startPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	protected void pausePlayer() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	protected boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	@Override
	public void finish() {
		stopTimer();
		releasePlayer();
		super.finish();
	}
	
	public abstract void OnCompletionMediaPlayer();
	public abstract void onSeekBarPlayer(int length, int size);
	public abstract DubSrt getCurDubSrtItem(int mCurDubSrtIndex);
}
