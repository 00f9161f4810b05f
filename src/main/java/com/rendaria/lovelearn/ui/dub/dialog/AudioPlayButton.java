/*
 * A LinearLayout that inflates a play-button layout and switches its background, indicator icon
 * and duration label between waiting, recording, recorded and playing looks. The duration from
 * setDuration or setVoicePlayDuration decides canPlay. mIsRecoridng, set by the showAs methods,
 * decides which icon setDuration shows.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

/**
 * 音频播放按钮
 *
 *
 */
public class AudioPlayButton  extends LinearLayout{
    private TextView tv = null;
    private View mInnerView;
    private ImageView iv ;
    private long mDuration;
    private boolean mIsRecoridng;

    public interface  OnAudioPlayButtonAction {
        void   onComplete();
        void   onStart();
        void   onPause();
    }

    public AudioPlayButton(Context context)
    {
        this(context, null);
    }

    public AudioPlayButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // LayoutInflater 用于给自定义的组件加载布局
        LayoutInflater.from(context).inflate(R.layout.btn_common_audio_play, this, true);
        mInnerView = (LinearLayout)findViewById(R.id.root);
        iv = (ImageView)findViewById(R.id.audio_play_indicator);
        tv = (TextView)findViewById(R.id.audio_play_duration);

    }

    public ImageView getIndicator(){
        return iv;
    }
    public TextView getDurationText(){
        return tv;
    }

    public void setDuration(long ms){
      mDuration = ms;
      if (mDuration > 0)
      {
        // Shows seconds with one decimal, truncated rather than rounded: 2345 ms gives 2345/100 =
        // 23, then 23/10.0f = 2.3, so the label reads "  2.3".
        tv.setText("  " + mDuration/100 / 10.0f);
        mInnerView.setBackgroundResource(R.drawable.btn_study_recording);
        iv.setVisibility(View.VISIBLE);
        if(mIsRecoridng){
          iv.setImageResource(R.drawable.audio_state_recording);
        }else {
          iv.setImageResource(R.drawable.btn_study_record_voiceplay);
        }
      }
      else {
        // A zero or negative duration returns the button to the waiting look, with no icon and no
        // label.
        tv.setText("");
        iv.setVisibility(View.GONE);
        mInnerView.setBackgroundResource(R.drawable.btn_study_wait_record);
      }
    }

    //播放中的按钮，指示图每500毫秒轮换一次
    public void setVoicePlayDuration(long ms){
      mDuration = ms;
      // A zero or negative value leaves the view as it was, but it still sets mDuration, so
      // canPlay turns false.
      if (mDuration > 0)
      {
        tv.setText("  " + mDuration/100 / 10.0f);
        mInnerView.setBackgroundResource(R.drawable.btn_study_recording);
        iv.setVisibility(View.VISIBLE);
        // The integer division picks the 500 ms step before the float conversion. For example,
        // 1700 ms gives 3, and 3 % 3 == 0 selects the first frame; 1200 ms gives 2, which selects
        // the third frame.
        float videoPlayTypeTime = ms/500;
        if(videoPlayTypeTime%3==0){
          iv.setImageResource(R.drawable.btn_study_record_voiceplay_1);
        }
        else if (videoPlayTypeTime%3==1)
        {
          iv.setImageResource(R.drawable.btn_study_record_voiceplay_2);
        }
        else
        {
          iv.setImageResource(R.drawable.btn_study_record_voiceplay_3);
        }
      }
    }

    String mDelayPlayAudioPath;

    public void setDelayAudio(String path){
        mDelayPlayAudioPath = path;
    }

    /**
     * Only a positive duration from either setter makes the button playable.
     */
    public boolean canPlay(){
        return mDuration > 0;
    }

    //录音中状态
    public void showAsRecording(){
      mIsRecoridng = true;
      this.setClickable(true);
        iv.setImageResource(R.drawable.audio_state_recording);
    }

    //录音状态
    public void showAsRecorded(){
      mIsRecoridng = false;
        iv.setImageResource(R.drawable.btn_study_record_voiceplay);
    }

    //放弃录音状态
    public void showAsAbortRecorded(){
      mIsRecoridng = false;
      tv.setText("");
      iv.setVisibility(View.GONE);
      mInnerView.setBackgroundResource(R.drawable.btn_study_wait_record);
      // The abort and click states make the button non-clickable, showAsRecording makes it
      // clickable, and showAsRecorded leaves clickability as it was.
      this.setClickable(false);
    }

    //其他状态
    public void showOnClickRecorded(){
      mIsRecoridng = false;
      tv.setText("");
      iv.setVisibility(View.GONE);
      mInnerView.setBackgroundResource(R.drawable.btn_study_click_record);
      this.setClickable(false);
    }

}
