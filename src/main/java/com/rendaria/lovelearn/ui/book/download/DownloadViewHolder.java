/*
 * Base for a download row. DownloadManager rebinds it to the current BookInfo with update before
 * starting a download. The abstract methods are the stages a subclass must render: waiting,
 * started, progress with total and current amounts, success with the saved file, error and cancel.
 * The View argument is not kept here.
 */
package com.rendaria.lovelearn.ui.book.download;

import android.view.View;

import com.rendaria.lovelearn.bean.BookInfo;

import java.io.File;

import org.xutils.common.Callback;

/**
 * The row view of one book in a download list. The row keeps the BookInfo it shows; update binds
 * it to another book when the row is reused.
 */
public abstract class DownloadViewHolder {

	protected BookInfo downloadInfo;

	public DownloadViewHolder(View view, BookInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public final BookInfo getDownloadInfo() {
		return downloadInfo;
	}

	public void update(BookInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	public abstract void onWaiting();

	public abstract void onStarted();

	public abstract void onLoading(long total, long current);

	public abstract void onSuccess(File result);

	public abstract void onError(Throwable ex, boolean isOnCallback);

	public abstract void onCancelled(Callback.CancelledException cex);
}
