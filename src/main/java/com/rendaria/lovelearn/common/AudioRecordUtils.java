/*
 * Wraps one MediaRecorder held in mRecorder. start tears down any running recording, prepares the
 * folder and the file, and then configures the recorder. stop and release close it and null the
 * field, so the next start begins fresh.
 */
package com.rendaria.lovelearn.common;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the microphone to an AMR file, one recording at a time.
 */
public class AudioRecordUtils {

	private MediaRecorder mRecorder;

	public AudioRecordUtils() {
	}

	/**
	 * Starts recording into dir + fileName, replacing an earlier file of that name. A recording
	 * still running is stopped first. Failures leave no recorder running.
	 */
	public void start(String dir, String fileName) {
		// Stopping first keeps this object from leaving an open recorder behind when start is
		// called twice.
		stop();
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		if (file.exists()) {
			file.delete();
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The output format must be set before the encoder, and every setter must run before
			// prepare, or MediaRecorder throws an IllegalStateException.
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Stops and closes the recording, if one is running.
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				// stop throws when nothing was recorded yet; the file is then empty.
			}
			// release runs even when stop threw, so the recorder is freed either way.
			release();
		}
	}

	private void release() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
			}
			mRecorder = null;
		}
	}
}
