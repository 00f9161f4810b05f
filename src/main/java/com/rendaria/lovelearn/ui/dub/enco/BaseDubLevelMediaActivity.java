/*
 * Plays a chain of timed segments taken from one or more media files, moving through them by
 * index. initPlayer loads a file asynchronously, and onPrepared then seeks to the current
 * segment's begin time and starts a 55 ms polling timer. When the position passes the segment's
 * end time, or when the file finishes, playNextSrt asks getCurPlayDubItem for the next index. It
 * then either seeks within the same file or reloads a different one. The base getCurPlayDubItem
 * returns null, so without an override playback simply starts with no seeking or timing. finish
 * cancels the timer and releases the player.
 */
package com.rendaria.lovelearn.ui.dub.enco;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.rendaria.lovelearn.bean.DubLevelSrt;

import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.base.BaseFragmentActivity;

public class BaseDubLevelMediaActivity extends BaseFragmentActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	/**
	 * Playback position in milliseconds, set from a segment's begin time and rewritten by the
	 * timer thread on every poll.
	 */
	protected int mPlayerPos;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	protected MediaPlayer mMediaPlayer;
	protected String videoPath;

	protected DubLevelSrt mSrt ; // 当前播放项
	/**
	 * Index passed to getCurPlayDubItem; it moves forward only when a next segment exists, so at
	 * the end it stays on the last one.
	 */
	protected int mCurItemId;// 子项id
	
	protected void initPlayer(String path) {
		try {
			if(mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
			// The old polling task is cancelled before reset so it stops reading the player; a new
			// timer starts only in onPrepared.
			stopTimer();
			videoPath = path;
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setDataSource(path);
			// This returns at once, and playback continues in onPrepared; if setDataSource throws,
			// the catch leaves the player reset and onPrepared never fires.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	public DubLevelSrt getCurPlayDubItem(int pos){
		return null;
	}
	
	/*
	 * 播放完成后回调
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playNextSrt();
	}
	
	/*
	 * 视频准备完成后回调
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mMediaPlayer != null) playPreparedSrt();
	}
	
	private void playPreparedSrt(){
		// Example: with mCurItemId 2 and a segment beginning at 3000, the player seeks to 3000 ms
		// and polling starts.
		mSrt = getCurPlayDubItem(mCurItemId);
		if(mSrt != null){
			mPlayerPos = mSrt.getBeginTime();
			mMediaPlayer.seekTo(mPlayerPos);
			startTimer();
		}
		// Playback starts even when there is no segment, in which case the file plays from its
		// start with no end-time check.
		startPlayer();
	}
	
	private void playNextSrt(){
		// Called from the Timer thread as well as from the completion callback, so the work is
		// posted to the UI thread, where the player is driven.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int next = mCurItemId + 1;
				mSrt = getCurPlayDubItem(next);
				if (mSrt != null) {
					mCurItemId = next;
					// For the same file, only a seek happens and the running timer keeps polling;
					// a different path goes through initPlayer, which stops the timer until the
					// new file is prepared.
					if(TextUtils.equals(mSrt.path, videoPath)){
						seekTo(mSrt.getBeginTime());
					} else {
						initPlayer(mSrt.path);
					}
				}
			}
		});
	}
	
	/*
	 * 启动定时器
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// A new task is created on each call, while one Timer is reused until stopTimer discards
		// it.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				timerTaskInSingleModule();
			}

			/*
			 * 听说模式下定时器操作
			 */
			private void timerTaskInSingleModule() {
				if (mMediaPlayer == null || mSrt == null)
					return;
				if (mMediaPlayer.isPlaying()) {

					mPlayerPos = mMediaPlayer.getCurrentPosition();
					// Example: with an end time of 5200 and a poll reading 5230, the next segment
					// is requested; the 55 ms period limits how far playback can overshoot.
					if (mPlayerPos >= mSrt.getEndTime()) {
						playNextSrt();
					}
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 55);
	}
	
	private void seekTo(int time) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo(time);
		}
	}
	
	protected void startPlayer() {
		try {
			if(mMediaPlayer != null) mMediaPlayer.start();
		}catch(Exception e) {
		}
	}
	
	/*
	 * 通知video进行停止播放
	 */
	protected void stopPlayer() {
		try {
			if(mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.stop();
		}catch(Exception e) {
		}
	}
	
	/*
	 * 通知video进行停止播放，并释放资源
	 */
	protected void releasePlayer() {
		try {
			if(mMediaPlayer != null) {
				// The field is nulled after release, so every null check in this class then skips
				// the player.
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}catch(Exception e) {
		}
	}

	/*
	 * 通知video进行暂停操作
	 */
	protected void pausePlayer() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
		}
	}
	
	
	// ///////////////Timer操作/////////////////
	/*
	 * 停止定时器
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	@Override
	public void finish() {
		// The timer is cancelled first so that no further poll runs against a player that is being
		// released.
		stopTimer();
		releasePlayer();
		super.finish();
	}

}
