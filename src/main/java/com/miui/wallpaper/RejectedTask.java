/*
 * A task the pool rejected is wrapped in this object. When it runs on the worker handler thread,
 * put blocks until the executor's queue has room and then the task is requeued.
 */
package com.miui.wallpaper;

import java.util.concurrent.ThreadPoolExecutor;

class RejectedTask implements Runnable {
	final RetryRejectedHandler owner;
	final ThreadPoolExecutor executor;
	final Runnable task;
	
	RejectedTask(RetryRejectedHandler owner, ThreadPoolExecutor executor,
			Runnable task) {
		
		super();
		this.owner = owner;
		this.executor = executor;
		this.task = task;
	}
	public void run() {
		
		// try put into the queue again.
		try {
			executor.getQueue().put(task);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
