/*
 * Keeps one MediaPlayer and the path it was built for. play always releases the old player first,
 * then builds a looping one that starts itself once asynchronous preparation finishes.
 */
package com.rendaria.lovelearn.receiver;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Started, unbound service that plays the map's background music (extra "MusicPath", a URL or
 * a file path) over and over until it is stopped. A start with another path switches to it; a
 * start with the path already playing leaves it playing.
 */
public class BgMusicService extends Service {

	private MediaPlayer mPlayer;
	private String mPath;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String path = intent == null ? null : intent.getStringExtra("MusicPath");
		// A missing or empty extra and the path already playing are ignored; for example two
		// starts with the same URL create only one player.
		if (!TextUtils.isEmpty(path) && !path.equals(mPath)) {
			play(path);
		}
		// Not restarted by the system after being killed: the map screen starts it again.
		return START_NOT_STICKY;
	}

	private void play(String path) {
		release();
		// mPath is set before preparing, so a repeat start during a slow prepare does not build a
		// second player.
		mPath = path;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setLooping(true);
			mPlayer.setDataSource(path);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Music that cannot be played is dropped; the same path may be tried again.
					release();
					return true;
				}
			});
			// Preparing a URL may take a while, so it runs in the background.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			release();
		}
	}

	private void release() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
			}
			mPlayer = null;
		}
		mPath = null;
	}

	@Override
	public void onDestroy() {
		// Releasing here stops the music when the service is stopped.
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
