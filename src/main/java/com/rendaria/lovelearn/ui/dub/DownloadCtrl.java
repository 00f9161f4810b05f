/*
 * Supplies a local copy of a remote dubbing audio file. downloadAudioFile builds a cache path from
 * the hash of the encoded URL. If a file is already there, the listener gets its path at once;
 * otherwise the xUtils HTTP client fetches the file and the listener gets progress and then the
 * saved path. On error only a toast appears, and the listener gets no call.
 */
package com.rendaria.lovelearn.ui.dub;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;

import net.ixvetor.app.common.FileUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadCtrl {
    private String mAudioPath;//音频文件存储路径
    private Activity mActivity;
    private OnDownloadFinishListener downloadFinishListener;

    public DownloadCtrl(Activity activity, OnDownloadFinishListener downloadFinishListener) {
        this.mActivity = activity;
        this.downloadFinishListener = downloadFinishListener;
    }

    public void downloadAudioFile(String url) {
        try {
            // If encoding fails, the raw URL is used for both the request and the file name.
            url = DubFilePathUtils.encode(url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same URL always maps to the same name, so a finished download is found and reused;
        // different URLs with equal hash codes share one file.
        mAudioPath = DubFilePathUtils.getDubPath() + url.hashCode() + DubFilePathUtils.SUFFIX_MP3;
        if (FileUtils.checkFilePathExists(mAudioPath)) {
            if (downloadFinishListener != null) {
                downloadFinishListener.allDownloadComplete(mAudioPath);
            }
        } else {
            RequestParams rParams = new RequestParams(url);
            rParams.setSaveFilePath(mAudioPath);
            // With auto resume, a partly downloaded file at this path is continued instead of
            // restarted.
            rParams.setAutoResume(true);//断点下载
            rParams.setAutoRename(false);//根据头信息自动命名文件
            x.http().get(rParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    //计量单位：%
                    long downloadProgress = 100 * current/total;
                    if (downloadFinishListener != null) {
                        downloadFinishListener.audioDownloadProgress(downloadProgress);//音频文件下载进度
                    }
                }

                @Override
                public void onSuccess(File result) {
                    // The saved file's absolute path replaces the computed one, so getAudioPath
                    // returns where the file really is.
                    mAudioPath = result.getAbsolutePath();
                    if (downloadFinishListener != null) {
                        downloadFinishListener.allDownloadComplete(mAudioPath);//音频文件下载成功，返回其存储路径
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(mActivity, "配音文件下载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public interface OnDownloadFinishListener {
        void allDownloadComplete(String filePath);

        void audioDownloadProgress(long progress);
    }

    /**
     * A download listener that is also told when the download starts.
     */
    public interface DownloadFinishListener extends OnDownloadFinishListener {
        void audioDownloadStart();
    }
}
