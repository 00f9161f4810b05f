/*
 * Tracks one book download from xUtils callbacks. Each state change is written into the shared
 * BookInfo, as the full-book state or the single state depending on isDownFullBook. Every change
 * goes through postDownloadInfo, which saves the info with the DownloadManager and posts it on the
 * default EventBus. The view holder is held weakly and can be rebound with switchViewHolder, and
 * cancel forwards to the Cancelable given by setCancelable.
 */
package com.rendaria.lovelearn.ui.book.download;

import android.text.TextUtils;

import com.rendaria.lovelearn.bean.BookInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

public class DownloadCallback implements
        Callback.CommonCallback<File>,
        Callback.ProgressCallback<File>,
        Callback.Cancelable {

    private BookInfo downloadInfo;
    private DownloadManager downloadManager;
    private Callback.Cancelable cancelable;
    /**
     * Held weakly so the callback does not keep a list row alive after the view goes away.
     */
    private WeakReference<DownloadViewHolder> viewHolderRef;
    private boolean cancelled = false;

    public DownloadCallback(DownloadViewHolder viewHolder) {
        this.switchViewHolder(viewHolder);
    }

    public void setBookInfo(BookInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public boolean switchViewHolder(DownloadViewHolder viewHolder) {
        boolean result = false;
        if (viewHolder != null) {
            // The lock is the class object, shared by all callbacks, so rebinding and the final
            // callbacks of any download never interleave.
            synchronized (DownloadCallback.class) {
                // Rebinds only when nothing is bound yet or the current download is still waiting
                // or started and not cancelled; a stopped download keeps its info.
                if (this.downloadInfo == null || !isStopped()) {
                    this.downloadInfo = viewHolder.getDownloadInfo();
                    this.viewHolderRef = new WeakReference<DownloadViewHolder>(viewHolder);
                    result = true;
                }
            }
        }
        return result;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    private DownloadViewHolder getViewHolder() {
        if (viewHolderRef == null) return null;
        DownloadViewHolder viewHolder = viewHolderRef.get();
        if (viewHolder != null) {
            BookInfo holderInfo = viewHolder.getDownloadInfo();
            // A holder now showing a different book (different gid) counts as absent, so updates
            // never reach a reused row.
            if (this.downloadInfo != null
                    && TextUtils.equals(downloadInfo.gid, holderInfo.gid)) {
                return viewHolder;
            }
        }
        return null;
    }

    @Override
    public void onWaiting() {
        if (downloadInfo.isDownFullBook()) {
            downloadInfo.setFullstate(DownloadState.WAITING);
        } else {
            downloadInfo.setState(DownloadState.WAITING);
        }
        postDownloadInfo();
    }

    @Override
    public void onStarted() {
        if (downloadInfo.isDownFullBook()) {
            downloadInfo.setFullstate(DownloadState.STARTED);
        } else {
            downloadInfo.setState(DownloadState.STARTED);
        }
        postDownloadInfo();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Progress ticks with isDownloading false are ignored.
        if (isDownloading) {
            if (downloadInfo.isDownFullBook()) {
                downloadInfo.setFullstate(DownloadState.STARTED);
                downloadInfo.setFullFileLength(total);
                // The multiply is done in long before the int cast; example: total 2,000,000 and
                // current 500,000 give 500,000*100/2,000,000 = 25.
                downloadInfo.setFullProgress((int) (current * 100 / total));
            } else {
                downloadInfo.setState(DownloadState.STARTED);
                downloadInfo.setFileLength(total);
                downloadInfo.setProgress((int) (current * 100 / total));
            }
            postDownloadInfo();
        }
    }

    @Override
    public void onSuccess(File result) {
        synchronized (DownloadCallback.class) {
            if (downloadInfo.isDownFullBook()) {
                downloadInfo.setFullstate(DownloadState.FINISHED);
            } else {
                downloadInfo.setState(DownloadState.FINISHED);
            }
            postDownloadInfo();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            if (downloadInfo.isDownFullBook()) {
                downloadInfo.setFullstate(DownloadState.ERROR);
            } else {
                downloadInfo.setState(DownloadState.ERROR);
            }
            postDownloadInfo();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (DownloadCallback.class) {
            if (downloadInfo.isDownFullBook()) {
                downloadInfo.setFullstate(DownloadState.STOPPED);
            } else {
                downloadInfo.setState(DownloadState.STOPPED);
            }
            postDownloadInfo();
        }
    }

    private void postDownloadInfo() {
        try {
            // A DbException is swallowed so the event is still posted; the database write always
            // runs before the post.
            downloadManager.updateBookInfo(downloadInfo);
        } catch (DbException e) {
        }
        EventBus.getDefault().post(downloadInfo);
    }

    @Override
    public void onFinished() {
        // Clears the cancel flag at the end of each run, so isStopped then depends only on the
        // stored state.
        cancelled = false;
    }

    private boolean isStopped() {

        // Full-book downloads are judged by fullstate instead of state.
        DownloadState downloadState = downloadInfo.getState();

        if (downloadInfo.isDownFullBook()) {
            downloadState = downloadInfo.getFullstate();
        }

        // Any state above STARTED (FINISHED, STOPPED, ERROR, DOWN) counts as stopped, so this
        // relies on the enum's numeric order.
        return this.isCancelled() || downloadState.value() > DownloadState.STARTED.value();
    }

    // 取消下载
    @Override
    public void cancel() {
        // The flag is set before forwarding, so isCancelled is true even when no Cancelable was
        // set.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

}
