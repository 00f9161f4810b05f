/*
 * Small replacement for xUtils 3 (org.xutils.common.Callback), written here for LoveLearn: the
 * callback interfaces of a download started by x.http().get(...), and the handle that cancels it.
 */
package org.xutils.common;

/**
 * Declares only CommonCallback, ProgressCallback, Cancelable and CancelledException; xUtils's
 * Callback also has cache and prepare callbacks.
 */
public interface Callback {

	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
		void onWaiting();

		void onStarted();

		void onLoading(long total, long current, boolean isDownloading);
	}

	interface Cancelable {
		void cancel();

		boolean isCancelled();
	}

	class CancelledException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public CancelledException(String detailMessage) {
			super(detailMessage);
		}
	}
}
