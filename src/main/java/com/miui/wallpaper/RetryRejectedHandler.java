/*
 * Rejected tasks are neither dropped nor thrown. They are posted to ThreadManager's worker thread,
 * where RejectedTask puts them back into the pool's queue.
 */
package com.miui.wallpaper;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class RetryRejectedHandler implements RejectedExecutionHandler {
	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		
		ThreadManager.post(new RejectedTask(this, executor, r));
	}
}
