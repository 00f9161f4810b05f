/*
 * Small replacement for the VideoPlayerActivity of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.video), written here for LoveLearn: a full-screen VideoView with
 * play/pause/seek controls that plays the url or path of the "MediaItemRes" extra.
 */
package com.geniusgithub.mediaplayer.video;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.rendaria.lovelearn.R;

public class VideoPlayerActivity extends Activity {

	public static final String EXTRA_MEDIA_RES = "MediaItemRes";

	protected VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_video_player);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mVideoView = (VideoView) findViewById(R.id.mp_video_view);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayerActivity.this, R.string.mp_play_error, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		String res = getIntent().getStringExtra(EXTRA_MEDIA_RES);
		if (TextUtils.isEmpty(res)) {
			Toast.makeText(this, R.string.mp_play_error, Toast.LENGTH_SHORT).show();
			return;
		}
		mVideoView.setVideoPath(res);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
