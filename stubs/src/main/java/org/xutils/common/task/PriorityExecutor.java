/*
 * Small replacement for xUtils 3 (org.xutils.common.task.PriorityExecutor), written here for
 * LoveLearn: an Executor running at most poolSize tasks at once, in the order they were given.
 */
package org.xutils.common.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityExecutor implements Executor {

	private static final AtomicInteger THREAD_COUNT = new AtomicInteger(1);

	private final ThreadPoolExecutor mThreadPoolExecutor;

	public PriorityExecutor(int poolSize) {
		// A plain FIFO queue: xUtils orders queued PriorityRunnables by priority, while here every
		// task waits its turn in submission order.
		mThreadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 1L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "xTID#" + THREAD_COUNT.getAndIncrement());
						// Idle pool threads must not keep the process alive.
						t.setDaemon(true);
						return t;
					}
				});
		mThreadPoolExecutor.allowCoreThreadTimeOut(true);
	}

	@Override
	public void execute(Runnable runnable) {
		mThreadPoolExecutor.execute(runnable);
	}
}
