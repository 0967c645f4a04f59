/*
 * UI-thread step posted after a parsed response that asks the activity to show either the update
 * or the latest-version state.
 */
package com.miui.wallpaper.versioncheck;

class ShowUpdateRunnable implements Runnable {

	ShowUpdateRunnable(UpdateCheckRunnable runnable) {
		checkRunnable = runnable;
	}

	final UpdateCheckRunnable checkRunnable;

	@Override
	public void run() {
		checkRunnable.activity.showUpdateAvailable();
	}

}
