/*
 * Adds a MediaPlayer to the recording base, playing a media file and keeping it looping inside the
 * current subtitle segment. The initPlayer method prepares the file asynchronously. If the
 * subclass has set the initPlayer flag, onPrepared then starts a 55 ms timer, seeks to the
 * segment's begin time and starts playback. The timer jumps back to the segment start near its
 * end, and onPlayIndexSrt moves to another segment. Subclasses supply segments through getDubItem
 * and are told of play and pause through two hooks.
 */
package com.rendaria.lovelearn.ui.dub;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubSrt;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseDubMediaPlayActivity extends BaseAudioActivity 
			implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnBufferingUpdateListener, DownloadCtrl.DownloadFinishListener {

	protected MediaPlayer mMediaPlayer;
	protected String videoPath;
	/**
	 * This flag is separate from the initPlayer method of the same name; it gates onPrepared,
	 * startPlayer and onPlayIndexSrt.
	 */
	protected boolean initPlayer;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private int mPlayerPos;

	/**
	 * Returns true once preparation has been requested, not when the player is ready. A null
	 * filename, or an exception while setting the source, returns false.
	 */
	protected boolean initPlayer(String filename) {
		try {
			if (null != filename) {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				}

				videoPath = filename;

				// Reset puts a reused player back into the idle state so a new data source can be
				// set.
				mMediaPlayer.reset();
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setDataSource(videoPath);

				mMediaPlayer.prepareAsync();

				return true;
			}

		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (null != mMediaPlayer) {
			if (initPlayer) {
				mMediaPlayer.setLooping(true);

				startTimer();

				mSrt = getDubItem(mCurItemId);
				if (null != mSrt) {
					mPlayerPos = mSrt.getBeginTime();
					mMediaPlayer.seekTo(mPlayerPos);
				}
				
				startPlayer();
			} else {
				Toast.makeText(this, R.string.init_media_player_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		// Each call schedules a new task on the shared Timer, which runs it on its own background
		// thread every 55 ms starting now.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				timerTaskInSingleModule();
			}

			private int count = 0;

			// loops the current subtitle segment: jumps back to its start shortly before its end
			private void timerTaskInSingleModule() {
				if (null == mMediaPlayer || null == mSrt
						|| !mMediaPlayer.isPlaying() ) {
					return;
				}

				mPlayerPos = mMediaPlayer.getCurrentPosition();
				// For a segment from 2000 to 5000 ms, any position at or after 4890 ms jumps back
				// to 2000; the margin is 110 ms, or two timer periods.
				if (mPlayerPos >= (mSrt.getEndTime() - 110)) {
					seekTo(mSrt.getBeginTime());
				}
				
				if (count >= 1000) {
					count = 0;
				} else {
					count += 55;
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 55);
	}

	/**
	 * 控制音频播放
	 */
	public void onPlayIndexSrt(int index) {
		try {
			// Pausing first means the isPlaying check below normally passes, so the new segment
			// starts from its beginning.
			pausePlayer();
			
			mCurItemId = index;
			
			if (initPlayer) {
				if (null != mMediaPlayer) {
					mSrt = getDubItem(mCurItemId);
					if (null != mSrt) {
						if (!mMediaPlayer.isPlaying()) {
							mPlayerPos = mSrt.getBeginTime();
							mMediaPlayer.seekTo(mPlayerPos);
							startPlayer();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	private void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			// stop throws IllegalStateException in states where stopping is not allowed, so that
			// case is ignored before reset and release.
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void seekTo(int miliseconds) {
		if (null != mMediaPlayer) {
			mMediaPlayer.seekTo(miliseconds);
		}
	}

	/**
	 * Starts playback and calls the start hook only when the player exists and the flag is set.
	 */
	protected void startPlayer() {
		if (initPlayer && mMediaPlayer != null) {
			mMediaPlayer.start();
			
			startMediaPlayer();
		}
	}

	protected void pausePlayer() {
		// The pause hook fires only if the player was actually playing.
		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			
			pauseMediaPlayer();
		}
	}

	public abstract void pauseMediaPlayer();
	public abstract void startMediaPlayer();
	/**
	 * May return null; callers here then skip seeking to the segment start.
	 */
	public abstract DubSrt getDubItem(int index);
    @Override
	protected void onDestroy() {
		// The timer is cancelled first so its task no longer polls the player being released.
		stopTimer();
		releasePlayer();

		super.onDestroy();
	}
}
