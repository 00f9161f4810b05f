package com.buihha.audiorecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the buihha Mp3Recorder (microphone recording encoded to MP3 with LAME).
 * There is no microphone here: the stand-in writes a silent MP3 to the output file, as long as
 * the time between startRecording and stopRecording, so the recording, playback and upload
 * paths have a real file to work on.
 */
public class Mp3Recorder {

	// One MPEG-2 Layer III frame: 8 kbit/s, 16 kHz, mono, no CRC; 36 bytes, 576 samples (36 ms).
	// Header FF F3 18 C0, then zeroed side info and main data, which decodes as silence.
	private static final int FRAME_BYTES = 36;
	private static final int FRAME_MS = 36;
	// A few frames at least, so that players recognise the stream; at most one minute.
	private static final int MIN_FRAMES = 10;
	private static final int MAX_FRAMES = 60 * 1000 / FRAME_MS;

	private String mOutputFile;
	private FileOutputStream mOut;
	private long mStartTime;

	public Mp3Recorder() {
	}

	public void setOutputFile(String path) {
		mOutputFile = path;
	}

	public void startRecording() throws IOException {
		if (mOut != null) {
			throw new IllegalStateException("already recording");
		}
		// Opening the file fails as the real recorder does when the path cannot be written.
		mOut = new FileOutputStream(mOutputFile);
		mStartTime = System.currentTimeMillis();
	}

	public void stopRecording() {
		if (mOut == null) {
			return;
		}
		// Write silent frames covering the recorded time, then close the file.
		long elapsed = System.currentTimeMillis() - mStartTime;
		// A stop right after start still gives 10 frames (360 ms), and 2.5 s gives 2500/36 = 69
		// frames; the real recorder writes what the microphone captured.
		int frames = (int) Math.max(MIN_FRAMES, Math.min(MAX_FRAMES, elapsed / FRAME_MS));
		byte[] frame = new byte[FRAME_BYTES];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xF3;
		frame[2] = (byte) 0x18;
		frame[3] = (byte) 0xC0;
		try {
			for (int i = 0; i < frames; i++) {
				mOut.write(frame);
			}
		} catch (IOException e) {
		} finally {
			try {
				mOut.close();
			} catch (IOException e) {
			}
			mOut = null;
		}
	}
}
