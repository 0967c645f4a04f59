/*
 * Creates non-daemon threads named generic-pool-1, generic-pool-2 and so on, two steps below
 * normal priority. The method is synchronized so each thread gets a distinct number.
 */
package com.miui.wallpaper;

import java.util.concurrent.ThreadFactory;

final class PoolThreadFactory implements ThreadFactory {
	 int count = 0;
	 public synchronized Thread newThread(Runnable r) {
		 count++;
		 Thread runner = new Thread(r, "generic-pool-" + count);
		 runner.setDaemon(false);
		 runner.setPriority(Thread.NORM_PRIORITY - 2);
		 
		 return runner;
	 }
}
