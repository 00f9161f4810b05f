/*
 * Small replacement for the BaseVideoListPlayerActivity of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.video), written here for LoveLearn: a screen with a VideoView
 * (id mp_video_view in the subclass's layout, getContentViewLayoutId) that plays a list of videos
 * (getMediaItemList). iniDataView() starts the first one once the list is filled, curPlayVideo(i)
 * plays another; a finished video moves to the next. Each video played becomes mMediaInfo and is
 * shown through curMediaInfoView. Collecting and sharing are left to the subclass
 * (setVideoCollect, showShareDialog); setPlayCollect keeps the collected state of the current one.
 */
package com.geniusgithub.mediaplayer.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.rendaria.lovelearn.R;

import java.util.List;

public abstract class BaseVideoListPlayerActivity extends FragmentActivity {

	/** The video now playing; null before the first. */
	protected MediaItem mMediaInfo;
	protected VideoView mVideoView;
	private int mCurIndex = -1;

	protected abstract int getContentViewLayoutId();

	protected abstract List<MediaItem> getMediaItemList();

	/** Shares a video; the subclass decides how. */
	protected void showShareDialog(MediaItem item) {
	}

	/** Shows the data of the video now playing. */
	protected void curMediaInfoView(View view, MediaItem item) {
	}

	/** Collects or un-collects a video; the subclass decides how. */
	protected void setVideoCollect(View view, MediaItem item) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewLayoutId());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mVideoView = (VideoView) findViewById(R.id.mp_video_view);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				List<MediaItem> list = getMediaItemList();
				if (list != null && mCurIndex + 1 < list.size()) {
					curPlayVideo(mCurIndex + 1);
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(BaseVideoListPlayerActivity.this, R.string.mp_play_error, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	/** The list is filled: play its first video (once). */
	protected void iniDataView() {
		List<MediaItem> list = getMediaItemList();
		if (mCurIndex < 0 && list != null && !list.isEmpty()) {
			curPlayVideo(0);
		}
	}

	/** Plays the video at this index of the list. */
	protected void curPlayVideo(int index) {
		List<MediaItem> list = getMediaItemList();
		if (list == null || index < 0 || index >= list.size()) {
			return;
		}
		mCurIndex = index;
		mMediaInfo = list.get(index);
		mVideoView.stopPlayback();
		mVideoView.setVideoPath(mMediaInfo.resInfo.res);
		mVideoView.start();
		curMediaInfoView(mVideoView, mMediaInfo);
	}

	/** Keeps whether the video now playing is collected ("1") or not ("0"). */
	protected void setPlayCollect(boolean collect) {
		if (mMediaInfo != null) {
			mMediaInfo.isCollect = collect ? "1" : "0";
		}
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
