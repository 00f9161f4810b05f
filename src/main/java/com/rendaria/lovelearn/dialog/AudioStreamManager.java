/*
 * Records MP3 audio to a file through one shared instance and reports elapsed time to a listener
 * while recording. startGather creates the file if needed, starts the recorder and schedules a
 * timer that pushes elapsed milliseconds about every 55 ms. stopGather stops both and stores the
 * total length that getTimeLen returns; cancelGather also deletes the file. The mGathering flag
 * makes a repeated start report success without creating a second recorder. The listener must be
 * set before starting, because each tick calls it directly.
 */
package com.rendaria.lovelearn.dialog;

import com.buihha.audiorecorder.Mp3Recorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.common.FileUtils;

public class AudioStreamManager {

    private static AudioStreamManager mAudioStreamManager = null;
    private OnRecordTickListener mOnRecordTickListener;
    private int timeRecordLen = 0;

    boolean mExitReadThread = false;
    public boolean mGathering = false;

    //file io
    private File mWriteFile = null;
    private Mp3Recorder mRecorder = null;

    private long recStartTime = 0;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private AudioStreamManager() {
    }

    public void setOnRecordTickListener(OnRecordTickListener mOnRecordTickListener) {
        this.mOnRecordTickListener = mOnRecordTickListener;
    }

    public static AudioStreamManager getInstance() {
        if (mAudioStreamManager == null) {
            mAudioStreamManager = new AudioStreamManager();
        }
        return mAudioStreamManager;
    }

    public synchronized boolean startGather(String filePath) {
        boolean bRet = false;
        // The length is reset on every call, even while already recording, so getTimeLen reads 0
        // until the next stop.
        timeRecordLen = 0;
        if (mGathering) {
            bRet = true;
        } else if (filePath == null) {

        } else if (filePath == null || filePath.length() == 0) {
        } else {

            if (openWriteFile(filePath)) {
                if (mRecorder == null) {
                    try {
                        recStartTime = System.currentTimeMillis();
                        mGathering = true;
                        mRecorder = new Mp3Recorder();
                        mRecorder.setOutputFile(filePath);
                        mRecorder.startRecording();
                        startTimer();
                        bRet = true;
                    } catch (IllegalStateException e) {
                    } catch (IOException ioe) {
                    } catch (Exception e) {
                    }
                    // Any failure rolls back the flag and the recorder so that a later call can
                    // retry; the file created above stays in place.
                    if (!bRet) {
                        mGathering = false;
                        mRecorder = null;
                    }
                }
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                timerTaskInSingleModule();

            }

            private void timerTaskInSingleModule() {
                long startValue = System.currentTimeMillis() - recStartTime;
                (mOnRecordTickListener).onUpdateing(startValue);

            }
        };
        // A delay of 0 fires the first tick at once. Timer runs its ticks on its own background
        // thread, so the listener receives them off the main thread.
        mTimer.schedule(mTimerTask, 0, 55);
    }

    public int getTimeLen() {
        return timeRecordLen;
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

    public synchronized void stopGather() {
        mGathering = false;
        if (mRecorder != null) {
            mRecorder.stopRecording();
            mRecorder = null;
        }

        // Example: started at t=1000 and stopped at t=4500 gives a length of 3500 ms.
        timeRecordLen = (int) (System.currentTimeMillis() - recStartTime);
        stopTimer();
    }

    public synchronized void cancelGather() {
        stopGather();
        try {
            // If no file was ever opened, mWriteFile is null. The resulting exception is caught,
            // so nothing is deleted.
            FileUtils.deleteFileWithPath(mWriteFile.getAbsolutePath());
        } catch (Exception e) {
        }
    }

    private boolean openWriteFile(String path) {
        boolean bRet = false;

        if (path == null || path.isEmpty()) {
            return bRet;
        }

        try {
            mWriteFile = new File(path);
            // An existing file is kept as it is. A FileNotFoundException is logged and still
            // counts as success; only another IOException returns false.
            if (mWriteFile != null && !mWriteFile.exists()) {
                mWriteFile.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return bRet;
        }
        bRet = true;
        return bRet;
    }

    public interface OnRecordTickListener {
        void onUpdateing(long currrecorderPosition);
    }
}
