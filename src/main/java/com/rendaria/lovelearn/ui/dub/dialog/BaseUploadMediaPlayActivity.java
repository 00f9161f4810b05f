/*
 * Plays a series of DubSrt items back to back. An item whose record file exists plays that whole
 * file; otherwise its segment of mediaUrl plays. onPrepared seeks to the segment when needed,
 * starts a 55 ms timer and starts playback. Each tick posts progress to onSeekBarPlayer and,
 * within 110 ms of the item's end, calls playNextSrt, which completion also calls. playNextSrt
 * advances mCurItemId and then either seeks within the loaded video or reloads the player with the
 * next source. finish stops the timer and releases the player.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.rendaria.lovelearn.bean.DubSrt;

import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.common.FileUtils;

public abstract class BaseUploadMediaPlayActivity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    protected String videoPath;
    protected DubSrt mSrt = null;
    /**
     * Index passed to getCurDubItem; playNextSrt increments it only when a next item exists.
     */
    protected int mCurItemId;

    protected MediaPlayer mMediaPlayer;
    protected String mediaUrl;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    public abstract void startMediaPlayer();

    public abstract void pauseMediaPlayer();

    public abstract DubSrt getCurDubItem(int cur);

    public abstract void onSeekBarPlayer(int mPlayerSrcTimeLen, int timePos);

    public abstract void OnCompletionMediaPlayer();

    /**
     * Returns true once asynchronous preparation has been requested; a null path, or any exception
     * during setup, returns false. The same player is reset and reused for each new source.
     */
    protected boolean initPlayer(String path) {

        boolean ret = false;
        if (path == null) return ret;

        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            stopTimer();
            // videoPath records the loaded source; playNextSrt compares it with mediaUrl to choose
            // between seeking and reloading.
            videoPath = path;
            mMediaPlayer.reset();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setDataSource(videoPath);
            mMediaPlayer.prepareAsync();
            ret = true;

        } catch (Exception ex) {

        }

        return ret;
    }

    public void onCompletion(MediaPlayer mp) {
        OnCompletionMediaPlayer();
        // After the subclass's completion hook, playback continues with the next item, for example
        // when a recorded file ends.
        playNextSrt();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            playPreparedSrt();
        }
    }

    private void playPreparedSrt(){

        mSrt = getCurDubItem(mCurItemId);

        // An item without a recording is a segment of the video, so playback jumps to its begin
        // time; a recorded item plays from zero.
        if(mSrt != null && !FileUtils.checkFilePathExists(mSrt.getRecordFilePath())){
            mMediaPlayer.seekTo(mSrt.getBeginTime());
        }
        startTimer();
        startPlayer();
    }

    private void playNextSrt(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mSrt and mCurItemId move on when a next item exists.
                int nextSrt = mCurItemId + 1;
                mSrt = getCurDubItem(nextSrt);
                // When no next item exists, mSrt becomes null and mCurItemId stays the same, so
                // the ticks stop doing anything.
                if(mSrt != null){
                    mCurItemId = nextSrt;
                    if(!FileUtils.checkFilePathExists(mSrt.getRecordFilePath())){
                        // If the media is already loaded, only seek. Otherwise reload it, and
                        // onPrepared then looks up getCurDubItem(mCurItemId), which is this next item.
                        if(TextUtils.equals(mediaUrl,videoPath)){
                            seekTo(mSrt.getBeginTime());
                        }else {
                            initPlayer(mediaUrl);
                        }

                    }else {
                        // A recorded next item always reloads the player with its own file.
                        initPlayer(mSrt.getRecordFilePath());
                    }

                }
            }
        });
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        mTimerTask = new TimerTask() {
            public void run() {
                timerTaskInSingleModule();
            }

            private void timerTaskInSingleModule() {
                if (mMediaPlayer != null && mSrt != null && mMediaPlayer.isPlaying()) {
                    final int timePos;
                    final int mPlayerSrcTimeLen;
                    int mPlayerPos = mMediaPlayer.getCurrentPosition();
                    int max;

                    if (!FileUtils.checkFilePathExists(mSrt.getRecordFilePath())) {
                        // The cutoff is the segment's end time in the video for an unrecorded
                        // item, and the file's duration for a recorded one.
                        max = mSrt.getEndTime();
                        mPlayerSrcTimeLen = mSrt.getTimeLen();
                        // Example: with a begin time of 8000, an end time of 11000 and a position
                        // of 9200, timePos is 1200 out of getTimeLen, and the advance fires once
                        // the position reaches 10890.
                        timePos = mPlayerPos - mSrt.getBeginTime();
                    } else {
                        max = mMediaPlayer.getDuration();
                        mPlayerSrcTimeLen = max;
                        timePos = mPlayerPos;

                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSeekBarPlayer(mPlayerSrcTimeLen, timePos);
                        }
                    });

                    // Because this fires 110 ms before max, for a recorded file it normally comes
                    // before onCompletion, which calls playNextSrt as well.
                    if (mPlayerPos >= max - 110) {
                        playNextSrt();

                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 55);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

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
        } catch (Exception ex) {

        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    private void seekTo(int posi) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(posi);
        }
    }

    protected void startPlayer() {

        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            startMediaPlayer();
        }
    }

    protected void pausePlayer() {

        // Pausing only a player that is actually playing keeps pauseMediaPlayer from firing for a
        // player that is not.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pauseMediaPlayer();
        }
    }


    protected boolean isPlaying() {
        if (mMediaPlayer != null) {

            return mMediaPlayer.isPlaying();
        }
        return false;
    }


    @Override
    public void finish() {
        stopTimer();
        releasePlayer();
        super.finish();
    }
}
