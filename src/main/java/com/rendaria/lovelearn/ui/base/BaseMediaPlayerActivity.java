/*
 * Adds play and pause buttons on top of the queue player. UIManager finds both buttons, routes
 * their clicks to the MusicControlCenter, and flips their visibility on every play-state change
 * the base class reports. Until initMediaPlayerView has run, mUIManager is null and state changes
 * are ignored.
 */
package com.rendaria.lovelearn.ui.base;

import android.view.View;

import com.rendaria.lovelearn.R;

/**
 * The queue player of BaseMusicPlayerActivity with a play and a pause button: the pause button
 * shows while an item plays, the play button otherwise. The layout holds both buttons
 * (R.id.player_btn_play, R.id.player_btn_pause); initMediaPlayerView binds them after
 * setContentView.
 */
public abstract class BaseMediaPlayerActivity extends BaseMusicPlayerActivity {

	protected UIManager mUIManager;

	protected void initMediaPlayerView() {
		mUIManager = new UIManager();
	}

	@Override
	protected void onPlayStateChanged(boolean playing) {
		if (mUIManager != null) {
			mUIManager.showPlaying(playing);
		}
	}

	@Override
	public void setCurrentPage() {
		// The queue has ended; onPlayStateChanged(false) has already shown the play button.
	}

	public class UIManager implements View.OnClickListener {
		public View mBtnPlay;
		public View mBtnPause;

		UIManager() {
			mBtnPlay = findViewById(R.id.player_btn_play);
			mBtnPause = findViewById(R.id.player_btn_pause);
			mBtnPlay.setOnClickListener(this);
			mBtnPause.setOnClickListener(this);
			// Starts in the stopped look: play visible, pause gone.
			showPlaying(false);
		}

		void showPlaying(boolean playing) {
			mBtnPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
			mBtnPause.setVisibility(playing ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			if (v == mBtnPlay) {
				// replay resumes a paused item or restarts the current one, so this button also
				// works after the queue has ended.
				mMusicControlCenter.replay();
			} else if (v == mBtnPause) {
				mMusicControlCenter.pause();
			}
		}
	}
}
