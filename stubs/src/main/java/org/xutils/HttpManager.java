/*
 * Small replacement for xUtils 3 (org.xutils.HttpManager), written here for LoveLearn: what
 * x.http() returns. get(params, callback) downloads params' url to its saveFilePath with okhttp on
 * an executor (params' own, else a shared one of 5 threads) and reports on the main thread:
 * onWaiting, onStarted, onLoading (at most every 300 ms and once at the end), then onSuccess(File),
 * onError or onCancelled, and always onFinished last. The body is written to "<saveFilePath>.tmp"
 * and renamed when complete; with autoResume an existing .tmp is continued with a Range header.
 * As in xUtils, an exception thrown by a callback ends the task with onError(ex, true).
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Only get is offered; xUtils's HttpManager is an interface that also has post, request and the
 * synchronous getSync family.
 */
public final class HttpManager {

	private static final long LOADING_SPAN_MS = 300;
	private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?",
			Pattern.CASE_INSENSITIVE);

	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(15, TimeUnit.SECONDS)
			.build();
	private final Executor defaultExecutor = new PriorityExecutor(5);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	HttpManager() {
	}

	/**
	 * Always downloads to params' saveFilePath and hands onSuccess the File, cast to T, whatever
	 * the callback's type; xUtils instead turns the response into the callback's result type, such
	 * as a String.
	 */
	public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
		DownloadTask<T> task = new DownloadTask<T>(params, callback);
		task.postWaiting();
		Executor executor = params.getExecutor() != null ? params.getExecutor() : defaultExecutor;
		executor.execute(task);
		return task;
	}

	private final class DownloadTask<T> implements Runnable, Callback.Cancelable {

		private final RequestParams params;
		private final Callback.CommonCallback<T> callback;
		private volatile boolean cancelled;
		private boolean started;
		private volatile Call call;
		/** Set on the main thread once the task's end has been reported. */
		private boolean ended;

		DownloadTask(RequestParams params, Callback.CommonCallback<T> callback) {
			this.params = params;
			this.callback = callback;
		}

		void postWaiting() {
			postProgress(new Runnable() {
				@Override
				public void run() {
					((Callback.ProgressCallback<T>) callback).onWaiting();
				}
			});
		}

		@Override
		public void run() {
			synchronized (this) {
				if (cancelled) {
					// cancel() has already reported the end.
					return;
				}
				started = true;
			}
			postProgress(new Runnable() {
				@Override
				public void run() {
					((Callback.ProgressCallback<T>) callback).onStarted();
				}
			});
			try {
				final File result = download();
				postEnd(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						callback.onSuccess((T) result);
					}
				});
			} catch (final Throwable ex) {
				if (cancelled) {
					postCancelled();
				} else {
					postEnd(new Runnable() {
						@Override
						public void run() {
							callback.onError(ex, false);
						}
					});
				}
			}
		}

		/** Fetches the url into the save path and returns the saved file. */
		private File download() throws IOException {
			String savePath = params.getSaveFilePath();
			if (TextUtils.isEmpty(savePath)) {
				throw new IOException("saveFilePath is empty");
			}
			File saveFile = new File(savePath);
			File parent = saveFile.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			File tempFile = new File(savePath + ".tmp");
			long range = 0;
			if (params.isAutoResume() && tempFile.exists()) {
				range = tempFile.length();
			} else if (tempFile.exists()) {
				tempFile.delete();
			}

			// Of params, only the URI goes into the request, a plain GET whose one added header is
			// Range; xUtils also sends the headers and parameters set on the params.
			Request.Builder builder = new Request.Builder().url(params.getUri());
			if (range > 0) {
				builder.header("Range", "bytes=" + range + "-");
			}
			Call c = client.newCall(builder.build());
			call = c;
			if (cancelled) {
				throw new Callback.CancelledException("cancelled before request");
			}
			Response response = c.execute();
			try {
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code() + " " + response.message() + ": " + params.getUri());
				}
				// A server that ignores the Range header sends the whole file again.
				boolean append = range > 0 && response.code() == 206;
				if (!append) {
					range = 0;
				}
				ResponseBody body = response.body();
				long contentLength = body.contentLength();
				long total = contentLength < 0 ? -1 : contentLength + range;
				long current = range;
				long lastUpdate = 0;
				InputStream in = body.byteStream();
				OutputStream out = new FileOutputStream(tempFile, append);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						if (cancelled) {
							throw new Callback.CancelledException("cancelled during download");
						}
						out.write(buffer, 0, len);
						current += len;
						long now = System.currentTimeMillis();
						if (now - lastUpdate >= LOADING_SPAN_MS) {
							lastUpdate = now;
							postLoading(total, current);
						}
					}
					out.flush();
				} finally {
					out.close();
				}
				if (cancelled) {
					throw new Callback.CancelledException("cancelled during download");
				}
				postLoading(total, current);
				File target = saveFile;
				if (params.isAutoRename()) {
					// The name the server gives in Content-Disposition, in the same folder.
					String disposition = response.header("Content-Disposition");
					if (disposition != null) {
						Matcher m = DISPOSITION_NAME.matcher(disposition);
						if (m.find()) {
							target = new File(parent, new File(m.group(1).trim()).getName());
						}
					}
				}
				if (target.exists()) {
					target.delete();
				}
				if (!tempFile.renameTo(target)) {
					throw new IOException("cannot rename " + tempFile + " to " + target);
				}
				return target;
			} finally {
				response.close();
			}
		}

		private void postLoading(final long total, final long current) {
			postProgress(new Runnable() {
				@Override
				public void run() {
					((Callback.ProgressCallback<T>) callback).onLoading(total, current, true);
				}
			});
		}

		/**
		 * Runs step (a ProgressCallback call) on the main thread unless the end has been reported;
		 * a step that throws ends the task. Nothing for a callback that is no ProgressCallback.
		 */
		private void postProgress(final Runnable step) {
			if (!(callback instanceof Callback.ProgressCallback)) {
				return;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!ended) {
						try {
							step.run();
						} catch (Throwable ex) {
							endWithCallbackError(ex);
						}
					}
				}
			});
		}

		private void postCancelled() {
			postEnd(new Runnable() {
				@Override
				public void run() {
					callback.onCancelled(new Callback.CancelledException("cancelled by user"));
				}
			});
		}

		/** Reports the end once (on the main thread), then onFinished. */
		private void postEnd(final Runnable end) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (ended) {
						return;
					}
					ended = true;
					try {
						end.run();
					} catch (Throwable ex) {
						try {
							callback.onError(ex, true);
						} catch (Throwable ignored) {
						}
					}
					finish();
				}
			});
		}

		/** A callback threw: stop the download and end with onError(ex, true). Main thread. */
		private void endWithCallbackError(Throwable ex) {
			ended = true;
			stopWork();
			try {
				callback.onError(ex, true);
			} catch (Throwable ignored) {
			}
			finish();
		}

		private void finish() {
			try {
				callback.onFinished();
			} catch (Throwable ignored) {
			}
		}

		private void stopWork() {
			cancelled = true;
			Call c = call;
			if (c != null) {
				c.cancel();
			}
		}

		@Override
		public void cancel() {
			boolean notStarted;
			synchronized (this) {
				if (cancelled) {
					return;
				}
				cancelled = true;
				notStarted = !started;
			}
			if (notStarted) {
				postCancelled();
				return;
			}
			Call c = call;
			// Fast cancel closes the connection at once; otherwise the read loop stops at its next
			// block.
			if (c != null && params.isCancelFast()) {
				c.cancel();
			}
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}
	}
}
