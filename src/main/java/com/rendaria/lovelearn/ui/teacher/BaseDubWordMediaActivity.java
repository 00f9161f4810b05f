/*
 * Base activity that plays media segments through one shared MediaPlayer, where each segment is a
 * DubLevelSrt with a file path and begin and end times. initPlayer resets the player and prepares
 * the file asynchronously, and onPrepared then starts playback. In play-all mode it first seeks to
 * the current segment's begin time and starts a 55 ms timer that moves on once the end time is
 * passed. Moving on asks getCurPlayDubItem for the next segment and either seeks within the same
 * file or loads a new one; getCurPlayDubItem returns null in this class, so a subclass must
 * override it for play-all to advance.
 */
package com.rendaria.lovelearn.ui.teacher;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.rendaria.lovelearn.bean.DubLevelSrt;
import com.rendaria.lovelearn.common.LOG;

import java.util.Timer;
import java.util.TimerTask;

import net.ixvetor.app.base.BaseFragmentActivity;

public class BaseDubWordMediaActivity extends BaseFragmentActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Playback position in milliseconds, set from a segment's begin time and refreshed by the
     * timer.
     */
    protected int mPlayerPos;//影音时间
    protected String videoPath;
    protected MediaPlayer mMediaPlayer;
    /**
     * Index of the current segment; play-all asks for mCurItemId + 1 as the next one.
     */
    protected int mCurItemId;
    protected DubLevelSrt mSrt;
    /**
     * When true, completion and the timer move through segments; when false, completion calls
     * onPlayCompletion instead.
     */
    protected boolean isAllplay;

    protected void initPlayer(String videoPath) {
        try {
            // Created lazily, so initPlayer still works after releasePlayer has set the field to
            // null.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // The old timer is stopped first so it cannot poll while the file is being replaced;
            // onPrepared starts it again.
            stopTimer();
            this.videoPath = videoPath;
            // reset returns the player to idle, which setDataSource needs; any failure is only
            // printed and leaves the player unprepared.
            mMediaPlayer.reset();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setDataSource(videoPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @function:获取当前播放文件信息
     * @param next
     * @return DubLevelSrt
     */
    public DubLevelSrt getCurPlayDubItem(int next) {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isAllplay) {
            playNextSrt();
        } else {
            // Exceptions thrown by the hook are swallowed.
            try {
                onPlayCompletion();
            } catch (Exception e) {
            }
        }
    }

    /**
     *
     * @function:播放完成
     * @return void
     */
    public void onPlayCompletion() {

    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mMediaPlayer != null) {
            playPreparedSrt();
        }
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Outside play-all mode, or when no segment is returned, playback simply starts from the
     * current position.
     */
    private void playPreparedSrt() {
        if (isAllplay) {
            mSrt = getCurPlayDubItem(mCurItemId);
            if (mSrt != null) {
                mPlayerPos = mSrt.getBeginTime();
                mMediaPlayer.seekTo(mPlayerPos);
                startTimer();
            }
        }
        startPlayer();
    }

    private void playNextSrt() {
        // Runs both from the Timer thread and from onCompletion, so the work is posted to the UI
        // thread before it touches the player.
        this.runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                int next = mCurItemId + 1;
                LOG.v("next = " + next);
                mSrt = getCurPlayDubItem(next);
                if (mSrt != null) {
                    // For the same file a seek is enough and the running timer keeps watching the
                    // new end time. A different file goes through initPlayer, which stops the
                    // timer until the new file is prepared.
                    if (TextUtils.equals(mSrt.path, videoPath)) {
                        seekTo(mSrt.getBeginTime());
                    } else {
                        initPlayer(mSrt.path);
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
            @Override
            public void run() {
                timerTaskInSingleModule();
            }

            private void timerTaskInSingleModule() {
                if (mMediaPlayer == null || mSrt == null)
                    return;
                if (!mMediaPlayer.isPlaying()) {
                    return;
                }
                mPlayerPos = mMediaPlayer.getCurrentPosition();
                // Example: with an end time of 4200 and the player at 4230, this check starts the
                // next segment, so a segment can run past its end by up to about one 55 ms period.
                if (mPlayerPos >= mSrt.getEndTime()) {
                    //播放下一句
                    playNextSrt();
                }
            }
        };
        // Runs at once and then every 55 ms on the Timer's own background thread.
        mTimer.schedule(mTimerTask, 0, 55);


    }

    private void seekTo(int beginTime) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(beginTime);
        }

    }

    protected void startPlayer() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {

        }
    }

    protected void stopPlayer() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {

        }
    }

    protected void releasePlayer() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                // A released player cannot be used again, so the field is cleared and initPlayer
                // will build a new one.
                mMediaPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    protected void pausePlayer() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {

        }

    }

    private void stopTimer() {
        // A cancelled Timer cannot schedule again, which is why startTimer makes a new one when
        // this field is null.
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
        // The timer is stopped before release so no task polls a released player.
        stopTimer();
        releasePlayer();
        super.finish();
    }

}
