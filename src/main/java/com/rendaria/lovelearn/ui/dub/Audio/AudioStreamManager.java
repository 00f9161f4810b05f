/*
 * Records microphone audio into a dub line's file and plays audio files back, through one shared
 * instance created on first use. startGather creates the target file if needed, configures and
 * starts a MediaRecorder, then starts a countdown for the line's time length. stopGather stops and
 * releases the recorder and cancels that countdown. startPlay replaces any current player and can
 * start its own countdown. Each second the countdown reports the remaining time as HH:MM:SS
 * through the registered callback. At the end of a countdown it reports zero, plus message 101
 * when recording; natural playback completion reports message 100.
 */
package com.rendaria.lovelearn.ui.dub.Audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;

import com.rendaria.lovelearn.bean.DubSrt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioStreamManager {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static AudioStreamManager mAudioStreamManager = null;
	private AudioCallBack mAudioCallBack = null;
	boolean mExitReadThread = false;
	/**
	 * Set only after the recorder starts, and cleared by stopGather; while set, startGather
	 * returns true without starting a second recording.
	 */
	private boolean mGathering = false;
	private File mWriteFile = null;
	private MediaPlayer mediaPlayer = null;
	private MediaRecorder mRecorder  = null;
	/**
	 * One countdown shared by recording and playback; starting either one overwrites this
	 * reference, so cancel acts on whichever countdown started last.
	 */
	private TTimer mTimer;
	private enum AudioType {
		Record, Read
	}

	private AudioStreamManager() {
	}

	public static AudioStreamManager getInstance() {
		if (mAudioStreamManager == null) {
			mAudioStreamManager = new AudioStreamManager();
		}

		return mAudioStreamManager;
	}

	public void setCallBack(AudioCallBack aAudioCallBack) {
		mAudioCallBack = aAudioCallBack;
	}

	public interface AudioCallBack {
		public void onUpdateing(String updateTime);
		public void onMsgCallback(int nMsg);
	}

	/**
	 * Returns false for a null line or an empty path, a file that cannot be created, a recorder
	 * left over from before, or a failed prepare or start. The setters run in the order
	 * MediaRecorder requires: source, format, encoder, output file, then prepare.
	 */
	public synchronized boolean startGather(DubSrt mSrt) {
		if (mGathering) {
			return true;
		}

		if (mSrt==null || mSrt.getRecordFilePath() == null ||mSrt.getRecordFilePath().length() == 0) {
			return false;
		}

		if (!openWriteFile(mSrt.getRecordFilePath())) {
			return false;
		}

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  // 设置从麦克风采集声音
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);  //内容输出格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);  // 音频编码方式
			mRecorder.setOutputFile(mSrt.getRecordFilePath());
			try {
				mRecorder.prepare();// 准备录制
				mRecorder.start();// 开始录制
				mGathering = true;
				mTimer = new TTimer(AudioType.Record, mSrt.getTimeLen());
				mTimer.start();
				return true;
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			// Releasing on failure lets the next call build a fresh recorder instead of returning
			// false.
			mRecorder.release();
			mRecorder = null;
		}

		return false;
	}

	
	public synchronized void stopGather() {
		try {
			if (mGathering) {
				if (mRecorder != null) {
					try {
						// Errors from stop are swallowed so that release still runs and the
						// recorder field is cleared.
						mRecorder.stop();// 停止刻录
					} catch (Exception e) {
					}
					mRecorder.release();// 刻录完成一定要释放资源
					mRecorder = null;
				}
	
				if (mTimer != null) {
					mTimer.cancel();
				}
			}
		} catch (Exception e) {
		}

		// Cleared even when the stop steps threw, so a later startGather can begin again.
		mGathering = false;
	}

	//实现对文件的创建  
	private boolean openWriteFile(String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return false;
		}

		try {
			mWriteFile = new File(filePath);
			if (mWriteFile != null && !mWriteFile.exists()) {
				mWriteFile.createNewFile();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * timeLen is the countdown length in milliseconds; zero or less plays without any time
	 * updates.
	 */
	public boolean startPlay(String filePath,int timeLen) {
		File playFile = new File(filePath);
		if (!playFile.exists()) {
			return false;
		}

		// Releases any earlier player and cancels the current countdown before the new player is
		// built.
		stopPlay();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			// On natural end the player is released here and message 100 tells the callback that
			// playback finished.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.release();
					mediaPlayer=null;
					if (mAudioCallBack != null) {
						mAudioCallBack.onMsgCallback(100);
					}
				}
			});
			mediaPlayer.start();
			if (timeLen > 0) {
				mTimer = new TTimer(AudioType.Read, timeLen);
				mTimer.start();
			}
			return true;
		} catch (Exception e) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		return false;
	}
	
	public void stopPlay(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
			if (mTimer != null) {
				mTimer.cancel();
			}
		}
	}
	
	public class TTimer extends CountDownTimer {
		private AudioType type = null;

		/**
		 * 每隔一秒执行一次onTick()
		 * @param aType             录制或播放
		 * @param millisInFuture    需要倒计时的总时间（总时长）
		 */
		public TTimer(AudioType aType, long millisInFuture) {
			// A tick fires every 1000 ms until millisInFuture has elapsed.
			super(millisInFuture, 1000);
			type = aType;
		}

		public final void onTick(long millisInFuture) {
			try {
				long hours = 0;
				long minutes = 0;
				long seconds = 0;
				if (millisInFuture != 0) {
					// Example: 125000 ms remaining gives hours 0, minutes 2, seconds 5, shown as
					// "00:02:05"; hours wrap at 24.
					hours = (millisInFuture / (1000 * 3600) % 24);
					minutes = (millisInFuture / (1000 * 60) % 60);
					seconds = (millisInFuture / 1000 % 60);
				}
				mAudioCallBack.onUpdateing(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			} catch (Exception ex) {
			}
		}

		public final void onFinish() {
			if (mAudioCallBack != null) {
				mAudioCallBack.onUpdateing(String.format("%02d:%02d:%02d", 0, 0, 0));
				// Only a recording countdown sends 101; the end of playback is reported by the
				// completion listener instead.
				if (AudioType.Record == type) {
					mAudioCallBack.onMsgCallback(101);
				}
			}
		}
	}
}
