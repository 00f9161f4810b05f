/*
 * Plays local audio files through one shared MediaPlayer held by a lazily created singleton.
 * Starting creates the player if needed, while stopping releases it and drops it. Both methods
 * lock the instance.
 */
package com.rendaria.lovelearn.ui.dub;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放本地文件
 */
public class MediaFilePlayer {

	public static MediaFilePlayer mAudioFileManager = null;

	private MediaPlayer mMediaPlayer;

	private boolean mPlaying = false;

	private MediaFilePlayer() {
	}

	/**
	 * 获取MediaFilePlayer实例
	 * 
	 */
	public static synchronized MediaFilePlayer getInstance() {
		if (mAudioFileManager == null) {
			mAudioFileManager = new MediaFilePlayer();
		}
		return mAudioFileManager;
	}

	/**
	 * 播放音频文件
	 * 
	 */
	public synchronized boolean startPlayAudioFile(String filePath) {
		// The player is null at first and after a stop, so it is created again here.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		try {
			// reset returns the player to idle, so a new file can be set even while another one is
			// playing.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(filePath);
			// prepare blocks until the file is ready; any of the caught exceptions is logged and
			// gives false.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mPlaying = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 停止播放
	 * 
	 */
	public synchronized void stopPlayAudioFile() {
		if (mPlaying) {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

}
