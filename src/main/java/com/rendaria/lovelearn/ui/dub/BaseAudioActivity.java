/*
 * Base activity for recording a dubbing line and playing the recording back through the
 * AudioStreamManager instance, which reports progress and completion back to this activity.
 * Subclasses set mSrt, mViewHolder and mCurItemId for the current line before calling startRecord
 * or startPlayback. Callback work is moved onto the UI thread. When recording ends, the line's
 * playback button is shown again and the new recording is played 300 ms later. Button sounds mark
 * the start and end of each recording.
 */
package com.rendaria.lovelearn.ui.dub;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.rendaria.lovelearn.bean.DubSrt;
import com.rendaria.lovelearn.ui.dub.Audio.AudioStreamManager;
import com.rendaria.lovelearn.ui.dub.Audio.BtnAudioUtil;

import java.io.File;

import net.ixvetor.app.base.BaseFragmentActivity;

public class BaseAudioActivity extends BaseFragmentActivity implements
		AudioStreamManager.AudioCallBack {
	protected BtnAudioUtil btnAudioUtil;

	private AudioStreamManager mAudioStreamManager;

	protected boolean bPlayback = false;
	protected boolean bStartRecord = false;

	protected int mCurItemId;

	protected DubSrt mSrt = null;
	protected DubUnitActivity.DubAdapter.ViewHolder mViewHolder = null;

	private AlphaAnimation alphaAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAudioStreamManager = AudioStreamManager.getInstance();
		// The manager holds one callback, so from here on this activity receives its messages.
		mAudioStreamManager.setCallBack(this);

		btnAudioUtil = new BtnAudioUtil();
		btnAudioUtil.init(this);

		// Fades the playback button from opaque to invisible over 200 ms and runs the fade twice
		// (one repeat); without fillAfter the button is opaque again afterwards.
		alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(200);
		alphaAnimation.setRepeatCount(1);
	}

	@Override
	public void onMsgCallback(final int msgCode) {
		// Callbacks may arrive off the UI thread, so their handling is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (msgCode) {
				case 100: {
					// playback finished
					handlePlaybackComplete();
					break;
				}
				case 101: {
					// recording finished
					handleGatherComplete();
					break;
				}
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onUpdateing(final String millis) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleUpdateGather(millis);
			}
		});
	}

	protected boolean startRecord(int position, DubSrt item) {
		stopPlayback();
		bPlayback = false;

		// The file name joins the gid's hash and the position, so hash 12345 at position 3 gives
		// 12345_3.mp3, and re-recording the same line reuses the same path.
		String recordFilePath = DubFilePathUtils.getDubPath() + File.separator
				+ item.gid.hashCode() + "_" + position + ".mp3";

		// The path is stored on mSrt, not on item, so mSrt must already be set to the line being
		// recorded or this line throws.
		mSrt.setRecordFilePath(recordFilePath);

		btnAudioUtil.playBtnSound(BtnAudioUtil.BEGIN_SOUND);
		boolean bResult = mAudioStreamManager.startGather(mSrt);

		// The playback button is hidden only when gathering actually started.
		if (bResult) {
			if (mViewHolder != null && mViewHolder.playBackBtn != null) {
				mViewHolder.playBackBtn.setVisibility(View.INVISIBLE);
			}
		}

		return true;
	}

	protected boolean startPlayback(int position) {
		boolean bResult = false;

		// Returns false when there is no current line, no manager or no recorded path yet.
		if (mSrt != null && mAudioStreamManager != null) {
			if (null != mSrt.getRecordFilePath()
					&& !TextUtils.isEmpty(mSrt.getRecordFilePath())) {
				bResult = mAudioStreamManager.startPlay(
						mSrt.getRecordFilePath(), mSrt.getTimeLen());
			}
		}

		return bResult;
	}

	protected void stopPlayback() {
		if (mAudioStreamManager != null) {
			mAudioStreamManager.stopPlay();
		}
	}

	protected void stopRecord() {
		if (mAudioStreamManager != null) {
			mAudioStreamManager.stopGather();
		}

		if (mViewHolder != null && mViewHolder.playBackBtn != null) {
			mViewHolder.playBackBtn.setVisibility(View.VISIBLE);
			mViewHolder.playBackBtn.startAnimation(alphaAnimation);
			if (null != mViewHolder.recordSoundBtn) {
				mViewHolder.recordSoundBtn.setEnabled(true);
			}
		}
		bStartRecord = false;
		btnAudioUtil.playBtnSound(BtnAudioUtil.END_SOUND);
	}

	private void handlePlaybackComplete() {
		stopPlayback();

		bPlayback = false;
	}

	protected void handleCombinClickEvent() {
		// stopRecord already stops gathering, shows the playback button and plays the end sound;
		// the last step then stops any playback.
		stopRecord();

		if (mAudioStreamManager != null) {
			mAudioStreamManager.stopGather();
		}

		if (mViewHolder != null && mViewHolder.playBackBtn != null) {
			mViewHolder.playBackBtn.setVisibility(View.VISIBLE);
		}

		stopPlayback();
	}

	protected void handleGatherComplete() {
		stopRecord();

		// This runs on the UI thread via onMsgCallback, so the delayed playback of the current
		// line's recording runs there too.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startPlayback(mCurItemId);
			}
		}, 300);
	}

	protected void handleUpdateGather(String millis) {
		if (mViewHolder != null && mViewHolder.recordLenTv != null) {
			mViewHolder.recordLenTv.setText(millis);
		}
	}

	@Override
	protected void onDestroy() {
		// Sound resources are released before the base class tears down.
		if (btnAudioUtil != null) {
			btnAudioUtil.release();
		}

		super.onDestroy();
	}
}
