/*
 * Base activity that plays either a video's subtitle segments or a recorded file through one
 * MediaPlayer and reports progress to subclasses every 55 ms. playSrt, playCardSrt and
 * playCardRecord set the mode flags and call initPlayer, which prepares asynchronously. onPrepared
 * then seeks to the current segment, starts playback and starts the timer. Each timer tick, on a
 * Timer thread, computes progress, posts it to onSeekBarPlayer on the UI thread, and at a
 * segment's end either advances to the next segment or pauses. finish stops the timer and releases
 * the player.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.media.MediaPlayer;

import com.rendaria.lovelearn.bean.DubSrt;

import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.base.BaseFragmentActivity;

public abstract class BaseMediaPlayActivity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    protected String videoPath;
    protected DubSrt mSrt = null;
    /**
     * Index passed to getCurDubSrtItem; only playNextSrt advances it.
     */
    protected int mCurDubSrtIndex;

    protected MediaPlayer mMediaPlayer;
    protected String mediaUrl;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * When true, positions are relative to mSrt's begin and end times; when false, a recording
     * plays from zero. mPlayNext decides whether reaching a segment's end moves on to the next
     * segment or pauses.
     */
    protected  boolean mPlaySrt = false;
    protected boolean mPlayNext = false;

    public abstract void startMediaPlayer();

    public abstract void pauseMediaPlayer();

    public abstract DubSrt getCurDubSrtItem(int cur);

    public abstract void onSeekBarPlayer(int mPlayerSrcTimeLen, int timePos);

    public abstract void OnCompletionMediaPlayer();

    /**
     * Returns true once asynchronous preparation has been requested; playback itself starts only
     * in onPrepared. A null path, or any exception during setup, returns false.
     */
    protected boolean initPlayer(String path) {

        boolean ret = false;
        if (path == null) return ret;

        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // The old timer is cancelled before the reset, so no further ticks are scheduled while
            // the player changes source.
            stopTimer();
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
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            playPreparedSrt();
        }
    }

    private void playPreparedSrt(){

        mSrt = getCurDubSrtItem(mCurDubSrtIndex);
        if(mSrt != null && mPlaySrt){
            // In record mode there is no seek, so the recording plays from its start.
            seekTo(mSrt.getBeginTime());
        }
        startPlayer();
        startTimer();
    }

    protected void playSrt(){
        mPlaySrt = true;
        mPlayNext = true;
        initPlayer(mediaUrl);
    }

    protected void playCardSrt(){
        mPlaySrt = true;
        mPlayNext = false;
        initPlayer(mediaUrl);
    }

    //播放play file
    protected void playCardRecord(String recordPath){
        mPlaySrt = false;
        initPlayer(recordPath);
    }

    private void playNextSrt(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mPlayNext){
                    // mSrt and mCurDubSrtIndex move to the following item, so the next tick
                    // compares against that item's end time.
                    int nextSrt = mCurDubSrtIndex + 1;
                    mSrt = getCurDubSrtItem(nextSrt);
                    // When no next item exists, mSrt becomes null; the ticks then skip their work
                    // while the player keeps running.
                    if(mSrt != null && mPlaySrt){
                        mCurDubSrtIndex = nextSrt;
                        seekTo(mSrt.getBeginTime());
                    }
                }else {
                    // playCardSrt mode stops after its single segment.
                    pausePlayer();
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

                    if (mPlaySrt) {
                        mPlayerSrcTimeLen = mSrt.getTimeLen();
                        // Example: a begin time of 12000 and a player position of 13500 give a
                        // timePos of 1500, measured against a total of getTimeLen.
                        timePos = mPlayerPos - mSrt.getBeginTime();
                        // The end check runs before the progress post, so the tick that detects
                        // the end does not update the seek bar.
                        if (mPlayerPos >= mSrt.getEndTime()) {
                            playNextSrt();
                            return;
                        }
                    } else {
                        // Record mode uses the timeRecordLen saved by the recorder as the full
                        // length.
                        mPlayerSrcTimeLen = mSrt.timeRecordLen;
                        timePos = mPlayerPos;

                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSeekBarPlayer(mPlayerSrcTimeLen, timePos);
                        }
                    });

                }
            }
        };
        // Each call makes a new task. Because stopTimer nulls the Timer, the next call after it
        // builds a fresh Timer.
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
