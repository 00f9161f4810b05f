/*
 * Plays lesson audio and the learner's own recording through one MediaPlayer field, which
 * initPlayVoice releases and replaces on every play. The playVoice overloads install completion
 * listeners. One reloads the same clip, one also reports the end of a word to the subclass through
 * endPlayWord, and one chains an English clip into a Chinese one. startRecorder and stopRecorder
 * drive AudioRecordUtils into savePath plus fileName. playRecordVoice plays the original in attach
 * and then that recording, and onDestroy stops playback and deletes the recording.
 */
package com.rendaria.lovelearn.ui.book;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.text.TextUtils;

import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.common.AudioRecordUtils;
import com.rendaria.lovelearn.ui.base.BaseMusicPlayerActivity;

import java.io.File;

import net.ixvetor.app.common.FileUtils;

public abstract class BaseAudioRecordActivity extends BaseMusicPlayerActivity {
	protected MediaPlayer player;
	protected AudioRecordUtils recordUtils;

	/**
	 * 0 while the English clip of the two-clip playVoice plays, 1 once the Chinese clip has been
	 * started; each such call resets it to 0.
	 */
	int curPlayLanguage = 0; // 当前播放语言

	/**
	 * Field initialization already creates the recording folder; startRecorder computes the path
	 * again before each recording.
	 */
	protected String savePath = getRecorderPath();
	protected String fileName = "record_readbook.amr";
	protected String attach;

	protected boolean isRecording = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordUtils = new AudioRecordUtils();
	}

	/**
	 * 停止播放
	 * 
	 */
	protected void stopPlayVoice() {
		try {
			if (player != null && player.isPlaying()) {
				player.stop();
				player.reset();
				player.prepare();
			}
		} catch (Exception e) {

		}
	}

	protected void playVoice(final String attach) {
		try {
			if (!TextUtils.isEmpty(attach)) {
				initPlayVoice(attach);
				// 设置播放完毕监听，反复播放
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.stop();
							mp.reset();
							// Reloads and prepares the same clip but does not start it.
							mp.setDataSource(attach);
							mp.prepare();
						} catch (Exception e) {
						}
					}
				});
			}
		} catch (Exception e) {

		}
	}

	protected void playVoice(final int pageIndex, final String wordPosition,
			final String attach) {
		try {
			if (!TextUtils.isEmpty(attach)) {
				initPlayVoice(attach);
				// 设置播放完毕监听，反复播放
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							mp.stop();
							mp.reset();
							mp.setDataSource(attach);
							mp.prepare();
						} catch (Exception e) {
						}
						// Runs even when reloading failed, because it sits outside the try.
						endPlayWord(pageIndex, wordPosition);
					}
				});
			}
		} catch (Exception e) {

		}
	}

	protected void playVoice(final int pageIndex, final String wordPosition,
			final String enPath, final String chPath) {
		try {
			curPlayLanguage = 0;
			initPlayVoice(enPath);

			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// Trace: the English clip ends with 0, so the Chinese clip starts and the
						// flag becomes 1; when that ends, endPlayWord fires. If loading the
						// Chinese clip throws, the flag stays 0 and endPlayWord is never called.
						if (curPlayLanguage == 1) {// 已经读完中文
							endPlayWord(pageIndex, wordPosition);
						} else {
							mp.stop();
							mp.reset();
							mp.setDataSource(chPath);
							mp.prepare();
							mp.start();
							curPlayLanguage = 1;
						}
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * The previous player is released, then replaced. start runs even when
	 * setDataSource or prepare threw.
	 */
	protected void initPlayVoice(String path) {
		try {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
		}
		player.start();
	}

	protected void startRecorder() {
		isRecording = true;
		savePath = getRecorderPath();
		recordUtils.start(savePath, fileName);
	}

	protected void stopRecorder() {
		isRecording = false;
		recordUtils.stop();
	}

	private void deleteVoiceFile() {
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
		}
		FileUtils.deleteFileWithPath(savePath + fileName);
	}

	/**
	 * Returns the book save path plus RecorderVoice and a trailing separator, so fileName can be
	 * appended directly; creates the folder when it is missing.
	 */
	private String getRecorderPath() {
		String path = BookInfo.getBookSavePath() + "RecorderVoice"
				+ File.separatorChar;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 0 while the original plays, 1 after the recording has been started.
	 */
	private int cIndex = 0;

	/**
	 * 播放用户录音
	 */
	protected void playRecordVoice() {
		if (isRecording) {
			stopRecorder();
		}
		cIndex = 0;
		final String path = savePath + fileName;
		try {
			if (!TextUtils.isEmpty(path)) {
				// Plays the original from the attach field, not path; path is used only once the
				// original completes.
				initPlayVoice(attach);
				// contrastRecordVoice gets true here as the original starts, and false from the
				// listener once the recording has finished.
				contrastRecordVoice(true);
				// 原音播放完毕后播放录音
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {
							if (cIndex > 0) {
								contrastRecordVoice(false);
							} else {
								mp.stop();
								mp.reset();
								mp.setDataSource(path);
								mp.prepare();
								mp.start();
								cIndex++;
							}
						} catch (Exception e) {

						}
					}
				});
			}
		} catch (Exception e) {

		}
	}

	protected abstract void contrastRecordVoice(boolean stop);

	protected abstract void endPlayWord(int pageIndex, String wordPosition);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteVoiceFile();
	}
}
