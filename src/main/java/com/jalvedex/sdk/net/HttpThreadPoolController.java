/*
 * Runs each submitted HttpTask on one shared cached thread pool, reached through a lazily created
 * singleton. The pool starts a new thread whenever none is idle, so a task never queues behind a
 * running one.
 */
package com.jalvedex.sdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池，每个HttpTask在工作线程中执行
 */
public class HttpThreadPoolController {
	private static HttpThreadPoolController mInstance = null;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized HttpThreadPoolController getInstance() {
		if (mInstance == null) {
			mInstance = new HttpThreadPoolController();
		}
		return mInstance;
	}

	public void addHttpTask(HttpTask task) {
		mExecutor.execute(task);
	}
}
