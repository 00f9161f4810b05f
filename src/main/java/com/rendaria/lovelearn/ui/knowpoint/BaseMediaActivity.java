/*
 * Base for screens that play audio through one reused MediaPlayer, optionally limited to one
 * subtitle line. startPlayer resets the player and prepares it asynchronously. onPrepared then
 * starts playback; for a single line it first seeks and starts a CountDownTimer that pauses the
 * player once the line's length has passed. Completion or a new start cancels that timer. finish
 * and onDestroy both release the timer and the player, and whichever runs second finds nothing
 * left to release.
 */
package com.rendaria.lovelearn.ui.knowpoint;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.rendaria.lovelearn.bean.DubSrt;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * Plays one audio source. With isPlaySysSrt set and a line in mSrt, only that line of the source
 * plays: from its begin time for its length, then the player pauses.
 */
public class BaseMediaActivity extends BaseFragmentActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	protected MediaPlayer mMediaPlayer;
	/**
	 * Subclasses set these before startPlayer. They are read in onPrepared, so a change made after
	 * preparing affects only the next source.
	 */
	protected boolean isPlaySysSrt = false;
	protected DubSrt mSrt;
	/**
	 * Pending pause for the current line; null when none is pending.
	 */
	private CountDownTimer mTimer;

	protected void startPlayer(String url) {
		// Cancels a pending pause from the previous source so it cannot pause the new one.
		stopTimer();
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// reset puts a reused player back in the idle state that setDataSource needs.
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setDataSource(url);
			// Playback begins in onPrepared, not here.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mMediaPlayer == null) {
			return;
		}
		if (isPlaySysSrt && mSrt != null) {
			// Plays the line only: seek to its start, pause when its length has passed.
			mp.seekTo(mSrt.getBeginTime());
			// Counts down the line's length from the moment playback starts. The ticks do nothing;
			// only onFinish matters.
			mTimer = new CountDownTimer(mSrt.getTimeLen(), 100) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Cleared before pausing, so a later stopTimer finds nothing to cancel.
					mTimer = null;
					pausePlayer();
				}
			};
			mTimer.start();
		}
		// Runs in both cases. For a line, playback starts from the position just sought.
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the source ends before the timer fires, there is nothing left to pause.
		stopTimer();
	}

	protected void pausePlayer() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * The timer goes before the player, so no pause reaches a released player.
	 */
	private void releasePlayer() {
		stopTimer();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void finish() {
		releasePlayer();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
