/*
 * Base for screens that play a media file and replay one subtitle segment of it. initPlayer resets
 * the player and prepares it asynchronously. When preparation ends, onPrepared asks the subclass
 * for the current segment through getCurPlayDubItem, seeks to the segment's start, starts a
 * countdown of its length and plays. The countdown reports progress through onSeekBarPlayer every
 * 100 ms and pauses the player when it runs out; finish cancels it and releases the player.
 */
package com.rendaria.lovelearn.ui.dub;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.rendaria.lovelearn.bean.DubLevelSrt;

import net.ixvetor.app.base.BaseFragmentActivity;

public abstract class BaseMediaActivity extends BaseFragmentActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private GetCodeTimer mTimer = null;
    protected int mPlayerPos;//跳转进度
    protected String videoPath;
    protected MediaPlayer mMediaPlayer;
    protected DubLevelSrt mSrt;
    protected int mCurItemId;

    /**
     * Cancels any running countdown before the reset so a timer from the previous source can't
     * pause the new one; exceptions are only printed, which leaves the player unprepared and
     * triggers no callback.
     */
    protected void initPlayer(String videoPath) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            stopTimer();
            this.videoPath = videoPath;
            mMediaPlayer.reset();//重置播放器
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setDataSource(videoPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void OnCompletionMediaPlayer();

    @Override
    public void onCompletion(MediaPlayer mp) {
        OnCompletionMediaPlayer();
    }

    /**
     * Returns null here, so without an override the file plays from its start with no countdown.
     */
    public DubLevelSrt getCurPlayDubItem(int itemId) {
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The player may have been released between prepareAsync and this callback.
        if (mMediaPlayer != null) {
            playPreparedSrt();
        }
    }

    private void playPreparedSrt() {
        mSrt = getCurPlayDubItem(mCurItemId);
        if (mSrt != null) {
            mPlayerPos = mSrt.getBeginTime();
            seekTo(mPlayerPos);
            startTimer();
        }
        startPlayer();
    }

    private void startTimer() {
        mTimer = new GetCodeTimer(mSrt.getTimeLen());
        mTimer.start();//开始计时
    }

    private void seekTo(int pos) {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.seekTo(pos);
        }
    }

    protected void startPlayer() {
        try {
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    protected void stopPlayer() {
        try {
            if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    protected void releasePlayer() {
        try {
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    protected void pausePlayer() {
        try {
            if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
            }
        } catch (Exception e1) {
        }
    }

    public abstract void onSeekBarPlayer(int total, int current);

    /**
     * 计时器
     */
    class GetCodeTimer extends CountDownTimer {
        /**
         * 需要进行倒计时的时间 ，间隔 100 毫秒
         *
         * @param millisInFuture    倒计时总时间,单位:毫秒
         */
        public GetCodeTimer(long millisInFuture) {
            super(millisInFuture, 100);
        }

        @Override//计时过程
        public final void onTick(long arg0) {
            // Elapsed time is the segment length minus the time left; for example, a 3000 ms
            // segment with 2800 ms left reports current 200.
            onSeekBarPlayer(mSrt.getTimeLen(), (int) (mSrt.getTimeLen() - arg0));
        }

        @Override//计时完毕时触发
        public final void onFinish() {
            stopTimer();
            pausePlayer();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void finish() {
        stopTimer();
        releasePlayer();
        super.finish();
    }
}
