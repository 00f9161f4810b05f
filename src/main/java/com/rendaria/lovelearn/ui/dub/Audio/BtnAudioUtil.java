/*
 * Loads four raw clips into one SoundPool under the keys below and plays, stops or mutes them by
 * stream ID. init must run first; until then the other methods do nothing, and playBtnSound
 * returns -1.
 */
package com.rendaria.lovelearn.ui.dub.Audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.rendaria.lovelearn.R;

/**
 * 播放按钮音频
 *
 *
 */
public class BtnAudioUtil {

  private SoundPool soundPool;
  private SparseIntArray soundMap;

  public static final int BEGIN_SOUND = 1;
  public static final int END_SOUND = 2;
  public static final int BTN_SOUND = 3;
  public static final int PAY_SOUND = 4;


  public void init(Context c) {
    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 10);
    soundMap = new SparseIntArray();
    // Each load returns a sample ID that playBtnSound later looks up by key. SoundPool loads
    // samples asynchronously, so a play right after init may be silent.
    soundMap.put(BEGIN_SOUND, soundPool.load(c, R.raw.begin, 0));
    soundMap.put(END_SOUND, soundPool.load(c, R.raw.end, 0));
    soundMap.put(BTN_SOUND, soundPool.load(c, R.raw.commbtn, 0));
    soundMap.put(PAY_SOUND, soundPool.load(c, R.raw.paycoin, 0));
  }

  public void release() {
    if (soundPool != null) {
      soundPool.release();
    }
  }

  public int  playBtnSound(int searid) {
    if (soundPool != null) {
      // A key missing from soundMap makes SparseIntArray return 0, which no load call returned
      // here.
      return soundPool.play(soundMap.get(searid), 1.0f, 1.0f, 0, 0, 1);
    }
    return -1;
  }

  public void stopBtnSound(int streamID) {
    if (soundPool != null) {
      soundPool.stop(streamID);
    }
  }

  public void setMute(int streamID) {
    if (soundPool != null) {
      soundPool.setVolume(streamID, 0, 0);
    }
  }
}
