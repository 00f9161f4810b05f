/*
 * Owns one MusicControlCenter per activity, created in onCreate and released in onDestroy.
 * Subclasses load a queue with refreshPlay, and the center calls back into them. It calls
 * curPlayMediaInfo once an item's source is set, onPlayStateChanged on every start, pause, stop or
 * end, and setCurrentPage after the last item completes. Playback is asynchronous: play only
 * prepares, and onPrepared starts the sound.
 */
package com.rendaria.lovelearn.ui.base;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.geniusgithub.mediaplayer.upnp.MediaItem;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * Plays a queue of MediaItem (their resInfo.res, a local path or an url) one after the other.
 * Each item reports itself through curPlayMediaInfo when it starts; setCurrentPage is called
 * when the last item has ended.
 */
public abstract class BaseMusicPlayerActivity extends BaseFragmentActivity {

	protected MusicControlCenter mMusicControlCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMusicControlCenter = new MusicControlCenter();
	}

	/**
	 * Replaces the queue with list and starts it at startIndex.
	 */
	public void refreshPlay(int startIndex, ArrayList<MediaItem> list) {
		// setPlayList resets the index to -1 before play runs. An out-of-range startIndex loads
		// the queue without starting any item of it.
		mMusicControlCenter.setPlayList(list);
		mMusicControlCenter.play(startIndex);
	}

	/**
	 * Stops playback and empties the queue.
	 */
	public void clearPlay() {
		mMusicControlCenter.stop();
		// Emptying the queue also resets the index to -1, so a later replay starts at item 0 of
		// whatever queue is loaded next.
		mMusicControlCenter.setPlayList(null);
	}

	/**
	 * The item at pos has started playing.
	 */
	public abstract void curPlayMediaInfo(int pos, MediaItem item);

	/**
	 * The last item of the queue has ended.
	 */
	public abstract void setCurrentPage();

	/**
	 * Playback started (true) or paused, stopped or ended (false).
	 */
	protected void onPlayStateChanged(boolean playing) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMusicControlCenter.release();
	}

	/**
	 * One MediaPlayer over the queue.
	 */
	public class MusicControlCenter implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener {

		private MediaPlayer mPlayer;
		private final List<MediaItem> mPlayList = new ArrayList<MediaItem>();
		/**
		 * -1 means no item has been chosen since the queue was last set.
		 */
		private int mCurPlayIndex = -1;
		/**
		 * True only between onPrepared and the next play, stop, release or end of queue. pause and
		 * replay check it because MediaPlayer's state rules do not allow start or pause before
		 * preparation.
		 */
		private boolean isPrepared = false;

		void setPlayList(List<MediaItem> list) {
			mPlayList.clear();
			if (list != null) {
				mPlayList.addAll(list);
			}
			mCurPlayIndex = -1;
		}

		/**
		 * Starts the item at index; an index outside the queue does nothing.
		 */
		public void play(int index) {
			if (index < 0 || index >= mPlayList.size()) {
				return;
			}
			mCurPlayIndex = index;
			MediaItem item = mPlayList.get(index);
			// Cleared before preparing. A pause during preparation is then ignored, and a replay
			// starts the preparation over.
			isPrepared = false;
			try {
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
					mPlayer.setOnPreparedListener(this);
					mPlayer.setOnCompletionListener(this);
				}
				// reset returns a reused player to the idle state, which setDataSource requires.
				mPlayer.reset();
				mPlayer.setDataSource(item.resInfo.res);
				mPlayer.prepareAsync();
			} catch (Exception e) {
				// A source that cannot be opened stops the queue.
				onPlayStateChanged(false);
				return;
			}
			// Reached only when the source was accepted, so the subclass hears only of items that
			// are actually preparing.
			curPlayMediaInfo(index, item);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			isPrepared = true;
			mp.start();
			onPlayStateChanged(true);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// An error without a handler also ends here, so a broken item is skipped.
			if (mCurPlayIndex + 1 < mPlayList.size()) {
				// For example, with three items the end of index 1 plays index 2, and the end of
				// index 2 finishes the queue.
				play(mCurPlayIndex + 1);
			} else {
				isPrepared = false;
				onPlayStateChanged(false);
				setCurrentPage();
			}
		}

		public void pause() {
			if (mPlayer != null && isPrepared && mPlayer.isPlaying()) {
				mPlayer.pause();
				onPlayStateChanged(false);
			}
		}

		/**
		 * Resumes a paused item, or starts the current (or first) item again.
		 */
		public void replay() {
			if (mPlayer != null && isPrepared) {
				mPlayer.start();
				onPlayStateChanged(true);
			} else {
				// Before any item has played, the index is -1 and this starts item 0; play ignores
				// the call if the queue is empty.
				play(mCurPlayIndex < 0 ? 0 : mCurPlayIndex);
			}
		}

		public void stop() {
			if (mPlayer != null) {
				try {
					mPlayer.reset();
				} catch (Exception e) {
				}
			}
			isPrepared = false;
			onPlayStateChanged(false);
		}

		public int getmCurPlayIndex() {
			return mCurPlayIndex;
		}

		void release() {
			if (mPlayer != null) {
				// Set to null so that the next play creates a new player and registers its
				// listeners again.
				mPlayer.release();
				mPlayer = null;
			}
			isPrepared = false;
		}
	}
}
