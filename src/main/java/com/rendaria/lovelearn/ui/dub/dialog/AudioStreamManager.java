/*
 * Records one subtitle line's voice to an MP3 file through a single shared instance. startGather
 * creates the target file and starts an Mp3Recorder, plus a timer that reports elapsed
 * milliseconds to the tick listener every 55 ms. stopGather stops both and stores the recorded
 * length on the same DubSrt; cancelGather also deletes the file. mGathering, mRecorder and mSrt
 * carry the state between these synchronized calls.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import com.buihha.audiorecorder.Mp3Recorder;
import com.rendaria.lovelearn.bean.DubSrt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.common.FileUtils;

/**
 * 音频控制
 */
public class AudioStreamManager {

    private static AudioStreamManager mAudioStreamManager = null;
    private Mp3Recorder mRecorder = null;
    boolean mExitReadThread = false;
    public boolean mGathering = false;
    private File mWriteFile = null;
	private DubSrt mSrt;
	private long recStartTime = 0;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private OnRecordTickListener mOnRecordTickListener;

    private AudioStreamManager()
    {
    }

    public void setOnRecordTickListener(OnRecordTickListener onRecordTickListener)
    {
        mOnRecordTickListener = onRecordTickListener;
    }

    public static AudioStreamManager getInstance()
    {
        if (mAudioStreamManager == null)
        {
            mAudioStreamManager = new AudioStreamManager();
        }
        return mAudioStreamManager;
    }

    /*start record*/
    public synchronized boolean startGather(DubSrt srt)
    {
        boolean bFault = false;
        // A call made while already gathering returns true and leaves the running recording
        // untouched.
        if (mGathering) {
            bFault = true;
        }
        else{
            // A null srt or an empty record path returns false and starts nothing.
            if (srt == null ){
              bFault = false;
            }
            else if (srt.getRecordFilePath() == null || srt.getRecordFilePath().length() == 0){
                bFault = false;
            }
            else {
				mSrt = srt;
				if(openWriteFile(mSrt.getRecordFilePath())){
					// If a recorder is still set, bFault stays false and nothing starts.
					if (mRecorder == null) {
						try {
							// The ticks and timeRecordLen are both measured from this moment.
							recStartTime = System.currentTimeMillis();
							mGathering = true;
							mRecorder = new Mp3Recorder();
							mRecorder.setOutputFile(srt.getRecordFilePath());
							mRecorder.startRecording();
							startTimer();
							bFault = true;
						} catch (IllegalStateException | IOException e) {
							mGathering = false;
							mRecorder = null;
							bFault = false;
						} catch (Exception e) {
							mGathering = false;
							mRecorder = null;
							bFault = false;
						}
					}
				}
				else{
					bFault = false;
				}
			}
		}

        return bFault;
    }

    private void startTimer(){
        if(mTimer == null){
            mTimer = new Timer();
        }

        mTimerTask = new TimerTask(){
            public void run(){
                timerTaskInSingleModule();
            }
            private void timerTaskInSingleModule(){
                // Runs on the Timer thread, not the UI thread. It calls the listener without a
                // null check, so setOnRecordTickListener must come before startGather.
                mOnRecordTickListener.onUpdateing(System.currentTimeMillis() - recStartTime);
            }
        };
        // The first tick fires at once, then one every 55 ms.
        mTimer.schedule(mTimerTask, 0, (long)55);
    }

    private void stopTimer(){
        try{
            if(mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            if(mTimerTask != null){
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }catch(Exception e){

        }
    }

    public synchronized void stopGather()
    {
        mGathering = false;
        if (mRecorder != null)
        {
					mRecorder.stopRecording();
					mRecorder = null;
					// Stores the wall-clock length: a start at 1000 and a stop at 4250 gives 3250
					// ms. This is skipped when no recorder was running.
					mSrt.timeRecordLen = (int) (System.currentTimeMillis()-recStartTime);
        }
        stopTimer();
    }

    public synchronized void cancelGather()
    {
        stopGather();
        // delete the record file
        try {
            // Deletes the path of whichever DubSrt startGather last stored. Any exception,
            // including the one raised when mSrt was never set, is swallowed.
            FileUtils.deleteFileWithPath(mSrt.getRecordFilePath());

        } catch (Exception e) {
        }

    }

    private boolean openWriteFile(String fullPath) {
        boolean ret = false;
        if (fullPath != null && !fullPath.isEmpty()) {

            try {
                mWriteFile = new File(fullPath);
                // An existing file is reused. A FileNotFoundException is only printed and still
                // yields true, while an IOException yields false.
                if (mWriteFile != null && !mWriteFile.exists()) {
                    mWriteFile.createNewFile();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return ret;
            }
            ret = true;
        }
        return ret;
    }

    public interface OnRecordTickListener
    {
        void onUpdateing(long durationMs);
    }

}
