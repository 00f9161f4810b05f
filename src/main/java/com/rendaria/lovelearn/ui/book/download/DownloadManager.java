/*
 * Coordinates book downloads through xUtils. startDownload stores the BookInfo, starts an HTTP get
 * that saves to the book's zip path with resume enabled, and records the DownloadCallback under
 * the book's gid. Later calls look up that callback to stop, cancel, or attach a new row or
 * BookInfo to it. All requests share one PriorityExecutor, so the number of transfers that run at
 * once is capped.
 */
package com.rendaria.lovelearn.ui.book.download;

import com.rendaria.lovelearn.bean.BookInfo;
import com.rendaria.lovelearn.db.LLDbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads book zips (BookInfo.getDownBookZipUrl to getBookZipSavePath) and keeps the books and
 * their download state in the BookInfo table. One DownloadCallback per book (by gid) turns the
 * download events into state on the BookInfo it holds.
 */
public final class DownloadManager {

	/**
	 * Passed to the PriorityExecutor as its pool size, so a third download waits until one of the
	 * two running ones ends.
	 */
	private static final int MAX_DOWNLOAD_THREAD = 2;

	public final DbManager db;
	private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD);
	/**
	 * Keyed by gid. removeDownload is the only place in this class that takes an entry out.
	 */
	private final ConcurrentHashMap<String, DownloadCallback> callbackMap = new ConcurrentHashMap<String, DownloadCallback>();

	DownloadManager() {
		// The BookInfo table lives in the app's one database.
		db = LLDbManager.getInstance().db;
	}

	/**
	 * The stored books; empty when none are stored or the table cannot be read.
	 */
	public List<BookInfo> getBookInfoList() {
		List<BookInfo> list = null;
		try {
			list = db.selector(BookInfo.class).findAll();
		} catch (DbException e) {
		}
		// A null result or a failed read both end as an empty list, so callers need no null check.
		if (list == null) {
			list = new ArrayList<BookInfo>();
		}
		return list;
	}

	/**
	 * A running download of this book goes on updating bookInfo, the instance a list now shows.
	 */
	public void setBookInfoCallback(BookInfo bookInfo) {
		DownloadCallback callback = callbackMap.get(bookInfo.gid);
		if (callback != null) {
			callback.setBookInfo(bookInfo);
		}
	}

	public void saveOrUpdateAllBookInfo(List<BookInfo> list) {
		try {
			// A DbException is caught here and not reported to the caller.
			db.saveOrUpdate(list);
		} catch (DbException e) {
		}
	}

	public void updateBookInfo(BookInfo bookInfo) throws DbException {
		db.update(bookInfo);
	}

	/**
	 * Starts (or resumes) the zip of bookInfo; viewHolder is the row that shows it. A download of
	 * this book that is still running only takes over the new row.
	 */
	public synchronized void startDownload(BookInfo bookInfo, DownloadViewHolder viewHolder) throws DbException {
		DownloadCallback callback = callbackMap.get(bookInfo.gid);
		if (callback != null) {
			// When the callback accepts the new row, the running download continues untouched;
			// otherwise it is cancelled and a new request replaces it.
			if (callback.switchViewHolder(viewHolder)) {
				return;
			}
			callback.cancel();
		}
		// The row and the callback share the BookInfo the list shows.
		viewHolder.update(bookInfo);
		callback = new DownloadCallback(viewHolder);
		callback.setDownloadManager(this);
		callback.setBookInfo(bookInfo);

		RequestParams params = new RequestParams(bookInfo.getDownBookZipUrl());
		// Auto-resume continues a partly saved file, and turning off auto-rename keeps the save
		// path exactly as getBookZipSavePath gives it.
		params.setAutoResume(true);
		params.setAutoRename(false);
		params.setSaveFilePath(bookInfo.getBookZipSavePath());
		params.setExecutor(executor);
		params.setCancelFast(true);

		// The row is saved before the request starts, so the book is in the table even if the
		// download fails at once.
		db.saveOrUpdate(bookInfo);
		Callback.Cancelable cancelable = x.http().get(params, callback);
		callback.setCancelable(cancelable);
		callbackMap.put(bookInfo.gid, callback);
	}

	public void stopDownload(BookInfo bookInfo) {
		DownloadCallback callback = callbackMap.get(bookInfo.gid);
		if (callback != null) {
			callback.cancel();
		}
	}

	/**
	 * Stops the download of bookInfo and deletes its row.
	 */
	public void removeDownload(BookInfo bookInfo) throws DbException {
		stopDownload(bookInfo);
		// Dropping the entry means a later startDownload of the same gid builds a new callback
		// instead of reusing this one.
		callbackMap.remove(bookInfo.gid);
		db.delete(bookInfo);
	}

	void stopAllDownload() {
		// Only cancels; the entries stay in the map.
		for (DownloadCallback callback : callbackMap.values()) {
			callback.cancel();
		}
	}
}
