/*
 * Switches between two DubLevelListFragment tabs for one dialog gid and plays the takes they hand
 * up through OnPlayListener. A single MediaPlayer works through mPlayUrls: onPlay loads one url,
 * onPlayAll loads every take of a list, and each completion advances mPlayIndex until the list
 * runs out. Changing tabs stops playback, and the player is released when the activity finishes or
 * is destroyed.
 */
package com.rendaria.lovelearn.ui.dub;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.DubLevelUser;

import java.util.ArrayList;
import java.util.List;

import net.ixvetor.app.base.BaseFragmentActivity;

/**
 * 配音列表 of one dialog (the "gid" extra): the dubs of everyone (DubLevelListFragment type 0,
 * DubListGet) and mine (type 1, UserDubGet) in two tabs. A member's take plays alone; "play all"
 * plays a dub's takes one after the other.
 */
public class DubLevelListActivity extends BaseFragmentActivity implements View.OnClickListener,
		DubLevelListFragment.OnPlayListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	private static final String TAG_ALL = "DubLevelAll";
	private static final String TAG_MINE = "DubLevelMine";

	private String gid;
	private TextView tab_all, tab_mine;
	/**
	 * Created on first play and reused after that. releasePlayer sets it back to null, so the next
	 * play builds a fresh one.
	 */
	private MediaPlayer mMediaPlayer;
	private final List<String> mPlayUrls = new ArrayList<String>();
	/**
	 * Index into mPlayUrls of the take now loading or playing.
	 */
	private int mPlayIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dub_level_host);
		gid = getIntent().getStringExtra("gid");

		((TextView) findViewById(R.id.head_title)).setText(R.string.app2_dub_level_list);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		tab_all = (TextView) findViewById(R.id.tab_all);
		tab_mine = (TextView) findViewById(R.id.tab_mine);
		tab_all.setOnClickListener(this);
		tab_mine.setOnClickListener(this);

		// Fragments restored with the activity get their listener back.
		for (String tag : new String[] { TAG_ALL, TAG_MINE }) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
			if (f instanceof DubLevelListFragment) {
				((DubLevelListFragment) f).mListener = this;
			}
		}
		// Only a fresh start adds the "all" tab; after a restore, the restored fragment stays in
		// R.id.main.
		if (savedInstanceState == null) {
			showTab(false);
		}
	}

	private void showTab(boolean mine) {
		tab_all.setSelected(!mine);
		tab_mine.setSelected(mine);
		stopPlay();
		// A new fragment gets its listener through newInstance; the restore path above sets
		// mListener directly.
		DubLevelListFragment f = DubLevelListFragment.newInstance(mine ? 1 : 0, gid, this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, f, mine ? TAG_MINE : TAG_ALL).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.tab_all:
			// Tapping the tab already shown does nothing, so playback is not cut off and the
			// fragment is not rebuilt.
			if (!tab_all.isSelected()) {
				showTab(false);
			}
			break;
		case R.id.tab_mine:
			if (!tab_mine.isSelected()) {
				showTab(true);
			}
			break;
		}
	}

	@Override
	public void onPlay(String url) {
		// A single take replaces whatever sequence was playing.
		mPlayUrls.clear();
		mPlayUrls.add(url);
		playAt(0);
	}

	@Override
	public void onPlayAll(List<DubLevelUser> list) {
		mPlayUrls.clear();
		for (DubLevelUser e : list) {
			mPlayUrls.add(e.url);
		}
		playAt(0);
	}

	private void playAt(int index) {
		// An index past the end ends the sequence; with an empty list, nothing new is loaded.
		if (index >= mPlayUrls.size()) {
			return;
		}
		mPlayIndex = index;
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnCompletionListener(this);
			}
			// reset is needed before setDataSource on a player that has already been used.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mPlayUrls.get(index));
			// Prepares in the background; onPrepared starts the take once it is ready.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The next take of a "play all" follows the one that ended.
		playAt(mPlayIndex + 1);
	}

	private void stopPlay() {
		// Emptying the urls makes a later completion stop at the size check instead of starting
		// another take.
		mPlayUrls.clear();
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void finish() {
		// Released here as well as in onDestroy; the second call finds null and does nothing.
		releasePlayer();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
