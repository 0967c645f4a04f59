/*
 * UI-thread step posted when no response was parsed; it switches the activity to its retry prompt.
 */
package com.miui.wallpaper.versioncheck;

class TryAgainRunnable implements Runnable {

	TryAgainRunnable(UpdateCheckRunnable runnable) {
		checkRunnable = runnable;
	}

	final UpdateCheckRunnable checkRunnable;

	@Override
	public void run() {
		checkRunnable.activity.showRetry();
	}

}
