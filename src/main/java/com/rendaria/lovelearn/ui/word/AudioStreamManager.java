/*
 * Records microphone audio into an mp3 file through one shared instance. startGather opens or
 * creates the target file, starts an Mp3Recorder on it and starts a Timer that reports the elapsed
 * milliseconds to the tick listener. stopGather stops the recorder and the timer and stores the
 * elapsed time for getTimeLen. cancelGather does the same and then deletes the file. The three are
 * synchronized on the instance, and a null mRecorder is what lets a new recording start.
 */
package com.rendaria.lovelearn.ui.word;

import com.buihha.audiorecorder.Mp3Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.common.FileUtils;

//records microphone audio into an mp3 file
public class AudioStreamManager {

	/**
	 * Receives the milliseconds elapsed since recording started, called on the Timer's background
	 * thread rather than the UI thread.
	 */
	public interface OnRecordTickListener {
		public void onUpdateing(long len);
	}

	private OnRecordTickListener mOnRecordTickListener;
	/**
	 * Elapsed recording time in milliseconds; reset to 0 by every startGather call and set only by
	 * stopGather.
	 */
	private int timeRecordLen = 0;

	boolean mExitReadThread = false;

	public boolean mGathering = false;

	private File mWriteFile = null;

	private Mp3Recorder mRecorder = null;

	private long recStartTime = 0;

	private AudioStreamManager() {
	}
	
	public void setOnRecordTickListener(OnRecordTickListener onRecordTickListener) {
		this.mOnRecordTickListener = onRecordTickListener;
	}

	static private AudioStreamManager mAudioStreamManager = null;

	/**
	 * Lazily creates the single instance on first call, so every activity shares the same
	 * recorder, file and listener.
	 */
	public static AudioStreamManager getInstance() {
		if (mAudioStreamManager == null) {
			mAudioStreamManager = new AudioStreamManager();
		}
		return mAudioStreamManager;
	}

	// ///////////////////// Gather  /////////////////////////
	public synchronized boolean startGather(String filePath) {
		timeRecordLen = 0;
		boolean result = false;
		// An already running recording reports success without reopening the file, though
		// timeRecordLen has already been cleared above.
		if (mGathering) {
			result = true;
		} else if (filePath == null) {
			result = false;
		} else if (filePath.length() == 0) {
			result = false;
		} else {
			// create the output file
			boolean open_ok = openWriteFile(filePath);
			if (!open_ok) {
				result = false;
			} else {
				// A new recorder is only created when none exists; otherwise result stays false.
				if (null == mRecorder) {
					try {
						// The start time is taken before the recorder starts, so both the ticks
						// and the stored length are measured from this point.
						recStartTime = System.currentTimeMillis();
						mGathering = true;
						mRecorder = new Mp3Recorder();
						mRecorder.setOutputFile(filePath);
						mRecorder.startRecording();
						startTimer();
						result = true;
					} catch (IllegalStateException ise) {

					} catch (IOException e) {

					} catch (Exception e) {

					}
				}
			}
		}
		return result;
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
				mOnRecordTickListener.onUpdateing(System
						.currentTimeMillis() - recStartTime);
			}

		};
		// The first tick fires at once and then every 55 ms, so a listener must be set before
		// startGather because the task calls it without a null check.
		mTimer.schedule(mTimerTask, 0, 55);
	}
	
	public int getTimeLen(){
		return timeRecordLen;
	}

	/**
	 * Both the Timer and its task are cancelled and nulled so that the next startTimer builds a
	 * fresh Timer, since a cancelled Timer cannot schedule again.
	 */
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

	public synchronized void stopGather() {
		mGathering = false;
		if (null != mRecorder) {
			mRecorder.stopRecording();
			mRecorder = null;
		}
		// For example, a start at 10000 ms and a stop at 13500 ms store 3500.
		timeRecordLen = (int)(System.currentTimeMillis() - recStartTime);
		stopTimer();
	}
	
	/**
	 * Deletes the file remembered by the last openWriteFile call; any exception, such as no file
	 * ever having been opened, is swallowed.
	 */
	public synchronized void cancelGather() {
		stopGather();
		try {
			FileUtils.deleteFileWithPath(mWriteFile.getAbsolutePath());
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true when the path is non-empty and the file already exists or could be created; an
	 * IOException during creation gives false.
	 */
	private boolean openWriteFile(String filePath) {
		boolean result = false;

		if (filePath != null && !filePath.isEmpty()) {

			try {

				mWriteFile = new File(filePath);

				if (mWriteFile != null && !mWriteFile.exists()) {
					mWriteFile.createNewFile();
				}

				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
