/*
 * Plays a button click sound each time the service is started. One BtnAudioUtil is created in
 * onCreate, used by every start command, and released in onDestroy.
 */
package com.rendaria.lovelearn.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rendaria.lovelearn.ui.dub.Audio.BtnAudioUtil;

public class BtnAudioService extends Service {

	protected BtnAudioUtil btnAudioUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			if (btnAudioUtil == null) {
				btnAudioUtil = new BtnAudioUtil();
				btnAudioUtil.init(this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart hands a null intent: no button was pressed, so nothing sounds.
		if (intent != null) {
			// Without a soundId extra, sound 3 is played.
			int soundId = intent.getIntExtra("soundId", 3);
			btnAudioUtil.playBtnSound(soundId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (btnAudioUtil != null) {
			btnAudioUtil.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers use startService.
		return null;
	}

}
