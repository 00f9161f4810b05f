/*
 * Compound view that shows an audio clip as a background, a state icon and a duration label in
 * seconds, inflated from its own layout. setDuration shows the clip when the length is positive
 * and hides it otherwise. setVoicePlayDuration cycles the playback icon while audio plays, and the
 * showAs methods switch between the recording, recorded and aborted looks. The recording flag set
 * by the showAs methods decides which icon setDuration picks. canPlay reports whether a positive
 * duration is stored.
 */
package com.rendaria.lovelearn.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

public class AudioPlayButton extends LinearLayout {

    private ImageView iv;
    private TextView tv = null;
    private long mDuration;
    String mDelayPlayAudioPath;
    private boolean mIsRecoridng;
    private View mInnerView;

    public AudioPlayButton(Context context) {
        this(context, null);
    }

    public AudioPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.btn_common_audio_play, this, true);

        mInnerView = (LinearLayout) findViewById(R.id.root);
        iv = (ImageView) findViewById(R.id.audio_play_indicator);
        tv = (TextView) findViewById(R.id.audio_play_duration);
    }

    public ImageView getIndicator() {
        return iv;
    }

    public TextView getDurationText() {
        return tv;
    }

    public void setDuration(long _val) {
        this.mDuration = _val;
        if (_val > 0) {
            // Milliseconds are truncated to tenths before the float division, so 12345 ms gives
            // 123 / 10.0 = 12.3 seconds, shown after two spaces.
            tv.setText("  " + this.mDuration / 100 / 10.0F);// 保留一位小数
            mInnerView.setBackgroundResource(R.drawable.btn_study_recording);
            getIndicator().setVisibility(View.VISIBLE);

            if (mIsRecoridng) {
                getIndicator().setImageResource(R.drawable.audio_state_recording);
            } else {
                getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay);
            }
        } else {
            tv.setText("");
            getIndicator().setVisibility(View.GONE);
            mInnerView.setBackgroundResource(R.drawable.btn_study_wait_record);
        }
    }

    /**
     * Unlike setDuration, a zero or negative value stores the duration but leaves the view
     * untouched.
     */
    public void setVoicePlayDuration(long _val) {
        try {
            this.mDuration = _val;
            if (_val > 0) {
                // 保留一位小数
                tv.setText("  " + (this.mDuration / 100 / 10.0F));
                mInnerView.setBackgroundResource(R.drawable.btn_study_recording);
                getIndicator().setVisibility(View.VISIBLE);

                // _val / 500 is integer division, so the frame changes every half second. 1200 ms
                // gives step 2 and the third frame; 1600 ms gives step 3 and wraps back to the
                // first frame.
                float step = _val / 500;
                if (step % 3.0 == 0) {
                    getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_1);
                } else if (step % 3.0 == 1) {
                    getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_2);
                } else {
                    getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay_3);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setDelayAudio(String audioFilePath) {

        mDelayPlayAudioPath = audioFilePath;
    }

    /**
     * Becomes true only after a positive duration has been passed to one of the two setters.
     */
    public boolean canPlay() {
        return mDuration > 0;
    }

    public void showAsRecording() {
        mIsRecoridng = true;
        setClickable(true);
        getIndicator().setImageResource(R.drawable.audio_state_recording);
    }

    public void showAsRecorded() {
        mIsRecoridng = false;

        getIndicator().setImageResource(R.drawable.btn_study_record_voiceplay);
    }

    public void showAsAbortRecorded() {
        mIsRecoridng = false;
        tv.setText("");
        getIndicator().setVisibility(View.GONE);
        mInnerView.setBackgroundResource(R.drawable.btn_study_wait_record);

        // Clicks are disabled here; showAsRecording is the method that turns them back on.
        setClickable(false);
    }

    public abstract interface OnAudioPlayButtonAction {

        public abstract void onStart();

        public abstract void onPause();

        public abstract void onComplete();

    }
}
