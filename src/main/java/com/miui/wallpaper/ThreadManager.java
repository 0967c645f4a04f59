/*
 * Holds shared threading resources: a pool of up to three threads behind a three-slot queue, a
 * one-thread scheduler, a Handler for the calling thread, and a background HandlerThread. startup
 * has to run before post, because workerHandler stays null until then.
 */
package com.miui.wallpaper;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
	private static ExecutorService executor = null;
	private static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(
			1);
	private static Handler mainHandler = null;
	private static HandlerThread workerThread = null;
	private static Handler workerHandler = null;
    private static RejectedExecutionHandler rejectionHandler = new RetryRejectedHandler();

	public static void post(Runnable task) {
		workerHandler.post(task);
	}

	public static void startup() {
		PoolThreadFactory factory = new PoolThreadFactory();
		
		// With a core size of 0, tasks go into the queue and a single thread is started. More
		// threads, up to 3, are added only once the queue is full. When 3 threads are running and
		// 3 tasks are queued, the next task goes to rejectionHandler. Idle threads end after 60
		// seconds.
		executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(3),
				factory, rejectionHandler);
		// new Handler() binds to the looper of the thread that calls startup.
		mainHandler = new Handler();
		workerThread = new HandlerThread("internal");
        workerThread.setPriority(Thread.NORM_PRIORITY - 1);
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
}
