/*
 * Small replacement for the MusicPlayerActivity of geniusgithub's MediaPlayer library
 * (com.geniusgithub.mediaplayer.music), written here for LoveLearn: a music player screen built
 * on android.media.MediaPlayer. The subclass gives the layout (getMusicContentView, holding the
 * player views with the mp_* ids), the list (getMusicListIntent) and the first index
 * (getCurMediaIndex). Each track shown calls setMusicTitle and lrcDownLoadTask; the subclass
 * hands the lyrics back through lrcDownLoadComplete. A finished track moves to the next one, the
 * list repeating. The dubbing button calls musicPlayDubbing.
 */
package com.geniusgithub.mediaplayer.music;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.geniusgithub.mediaplayer.music.lrc.LyricObject;
import com.geniusgithub.mediaplayer.music.lrc.LyricView;
import com.geniusgithub.mediaplayer.upnp.MediaItem;
import com.rendaria.lovelearn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MusicPlayerActivity extends Activity {

	private static final int REFRESH_SPAN_MS = 200;

	public UIManager mUIManager;

	private MediaPlayer mMediaPlayer;
	private final List<MediaItem> mMediaList = new ArrayList<MediaItem>();
	private int mCurIndex = -1;
	private boolean mPrepared;
	private boolean mPlayStarted;
	/** False after pause(): a track still being prepared then waits for the play button. */
	private boolean mWantPlay;
	private boolean mFailed;
	private final Handler mHandler = new Handler();
	private final Runnable mRefreshTask = new Runnable() {
		@Override
		public void run() {
			refreshProgress();
			if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
				mHandler.postDelayed(this, REFRESH_SPAN_MS);
			}
		}
	};

	/** The layout of the screen; it holds the player views (mp_* ids). */
	public abstract int getMusicContentView();

	/** The tracks to play. */
	public abstract List<MediaItem> getMusicListIntent();

	/** The index of the first track to play. */
	public abstract int getCurMediaIndex();

	/** Shows the name and picture of the track now playing. */
	public void setMusicTitle(String name, String imgUrl) {
	}

	/** Fetches the lyrics of a track and hands them to lrcDownLoadComplete. */
	public void lrcDownLoadTask(MediaItem item) {
	}

	/** The dubbing button was pressed: playback pauses. */
	protected void musicPlayDubbing() {
		pause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getMusicContentView());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mUIManager = new UIManager();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mUIManager.mSeekBar.setMax(Math.max(mp.getDuration(), 0));
				mUIManager.mTVTotalTime.setText(formatTime(mp.getDuration()));
				if (mWantPlay) {
					mp.start();
					mUIManager.showPlaying(true);
					startRefresh();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mUIManager.showPlaying(false);
				playNext();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mPrepared = false;
				mFailed = true;
				mUIManager.showPlaying(false);
				Toast.makeText(MusicPlayerActivity.this, R.string.mp_play_error, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		List<MediaItem> list = getMusicListIntent();
		if (list != null) {
			mMediaList.addAll(list);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The subclass has finished its onCreate, so its title views exist when setMusicTitle runs.
		if (!mPlayStarted && !mMediaList.isEmpty()) {
			mPlayStarted = true;
			int index = getCurMediaIndex();
			play(index >= 0 && index < mMediaList.size() ? index : 0);
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	/** Shows the lyrics of a track, if it is still the one playing. */
	public void lrcDownLoadComplete(MediaItem item, List<LyricObject> lyrics) {
		if (item != null && item == getCurMediaItem()) {
			mUIManager.mLyricView.setLyricList(lyrics);
			if (mMediaPlayer != null && mPrepared) {
				mUIManager.mLyricView.setCurrentTime(mMediaPlayer.getCurrentPosition());
			}
		}
	}

	/** The track now playing, null when the list is empty. */
	public MediaItem getCurMediaItem() {
		if (mCurIndex < 0 || mCurIndex >= mMediaList.size()) {
			return null;
		}
		return mMediaList.get(mCurIndex);
	}

	/** Plays the track at this index of the list. */
	public void play(int index) {
		if (mMediaPlayer == null || index < 0 || index >= mMediaList.size()) {
			return;
		}
		mCurIndex = index;
		mWantPlay = true;
		mFailed = false;
		MediaItem item = mMediaList.get(index);
		mHandler.removeCallbacks(mRefreshTask);
		mPrepared = false;
		mUIManager.showPlaying(false);
		mUIManager.mSeekBar.setProgress(0);
		mUIManager.mTVCurTime.setText(formatTime(0));
		mUIManager.mTVTotalTime.setText(formatTime(0));
		mUIManager.mLyricView.setLyricList(null);
		setMusicTitle(item.title, item.albumarturi);
		lrcDownLoadTask(item);
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(item.resInfo.res);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			mFailed = true;
			Toast.makeText(this, R.string.mp_play_error, Toast.LENGTH_SHORT).show();
		}
	}

	public void playNext() {
		if (!mMediaList.isEmpty()) {
			play((mCurIndex + 1) % mMediaList.size());
		}
	}

	public void playPre() {
		if (!mMediaList.isEmpty()) {
			play((mCurIndex - 1 + mMediaList.size()) % mMediaList.size());
		}
	}

	public void pause() {
		mWantPlay = false;
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mUIManager.showPlaying(false);
		mHandler.removeCallbacks(mRefreshTask);
	}

	public void resume() {
		mWantPlay = true;
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
			mUIManager.showPlaying(true);
			startRefresh();
		} else if (mFailed && getCurMediaItem() != null) {
			// The track could not be played: try it again.
			play(mCurIndex);
		}
	}

	private void startRefresh() {
		mHandler.removeCallbacks(mRefreshTask);
		mHandler.post(mRefreshTask);
	}

	private void refreshProgress() {
		if (mMediaPlayer == null || !mPrepared) {
			return;
		}
		int pos = mMediaPlayer.getCurrentPosition();
		mUIManager.mSeekBar.setProgress(pos);
		mUIManager.mTVCurTime.setText(formatTime(pos));
		mUIManager.mLyricView.setCurrentTime(pos);
	}

	private static String formatTime(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The player views of the layout. */
	public class UIManager implements View.OnClickListener {
		public View rl_root_view;
		public ImageView mIVAlbum;
		public LyricView mLyricView;
		public SeekBar mSeekBar;
		public TextView mTVCurTime;
		public TextView mTVTotalTime;
		public View mBtnPre;
		public View mBtnPlay;
		public View mBtnPause;
		public View mBtnNext;
		public View mBtnDubbing;

		UIManager() {
			rl_root_view = findViewById(R.id.mp_root);
			mIVAlbum = (ImageView) findViewById(R.id.mp_album);
			mLyricView = (LyricView) findViewById(R.id.mp_lyric);
			mSeekBar = (SeekBar) findViewById(R.id.mp_seekbar);
			mTVCurTime = (TextView) findViewById(R.id.mp_cur_time);
			mTVTotalTime = (TextView) findViewById(R.id.mp_total_time);
			mBtnPre = findViewById(R.id.mp_btn_pre);
			mBtnPlay = findViewById(R.id.mp_btn_play);
			mBtnPause = findViewById(R.id.mp_btn_pause);
			mBtnNext = findViewById(R.id.mp_btn_next);
			mBtnDubbing = findViewById(R.id.mp_btn_dubbing);
			mBtnPre.setOnClickListener(this);
			mBtnPlay.setOnClickListener(this);
			mBtnPause.setOnClickListener(this);
			mBtnNext.setOnClickListener(this);
			mBtnDubbing.setOnClickListener(this);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && mMediaPlayer != null && mPrepared) {
						mMediaPlayer.seekTo(progress);
						mTVCurTime.setText(formatTime(progress));
						mLyricView.setCurrentTime(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			showPlaying(false);
		}

		/** Shows the pause button while playing, the play button otherwise. */
		void showPlaying(boolean playing) {
			mBtnPlay.setVisibility(playing ? View.GONE : View.VISIBLE);
			mBtnPause.setVisibility(playing ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			if (v == mBtnPre) {
				playPre();
			} else if (v == mBtnNext) {
				playNext();
			} else if (v == mBtnPlay) {
				resume();
			} else if (v == mBtnPause) {
				pause();
			} else if (v == mBtnDubbing) {
				musicPlayDubbing();
			}
		}
	}
}
