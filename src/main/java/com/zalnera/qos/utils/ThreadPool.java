/*
 * Holds one process-wide pool of 10 threads that runs submitted Runnables in the background;
 * submit failures, such as after shutdown, are logged rather than thrown.
 */
package com.zalnera.qos.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

	private ThreadPool() {
	}

	private static final String CLASSTAG = ThreadPool.class.getSimpleName();
	private static final int POOL_SIZE = 10;
	private static ExecutorService executorService = Executors.newFixedThreadPool(POOL_SIZE);

	public static void add(Runnable paramRunnable) {
		try {
			executorService.submit(paramRunnable);
		} catch (Exception e) {
			LogUtils.error(CLASSTAG + e.getMessage());
		}
	}

	public static void shutdown() {
		executorService.shutdownNow();
	}

}
