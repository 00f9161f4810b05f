/*
 * Runs as a started service with no binding, and a static flag tracks whether it is alive.
 * getDownloadManager starts the service when the flag is false and builds the single
 * DownloadManager the first time it is asked for. onDestroy clears the flag and cancels the
 * downloads, but keeps the manager object for the next call.
 */
package com.rendaria.lovelearn.ui.book.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.xutils.x;

/**
 * Keeps the app's process up while books download and hands out the one DownloadManager. The
 * first request for the manager starts the service; when the service ends, running downloads
 * are stopped.
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;
	private static boolean isRunning = false;

	public static synchronized DownloadManager getDownloadManager() {
		// The flag turns true only in onCreate, so calls made before the service has come up may
		// each request a start.
		if (!isRunning) {
			x.app().startService(new Intent(x.app(), DownloadService.class));
		}
		if (DOWNLOAD_MANAGER == null) {
			DOWNLOAD_MANAGER = new DownloadManager();
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		if (DOWNLOAD_MANAGER != null) {
			DOWNLOAD_MANAGER.stopAllDownload();
		}
		super.onDestroy();
	}
}
