/*
 * Background check that loads the update info for the activity, then posts the matching UI step to
 * the main thread.
 */
package com.miui.wallpaper.versioncheck;

import com.miui.wallpaper.util.AppPrefs;

class UpdateCheckRunnable implements Runnable {

	UpdateCheckRunnable(GrayVersionCheckerActivity activity) {
		this.activity = activity;
	}

	final GrayVersionCheckerActivity activity;

	@Override
	public void run() {
		// For a caller from the main screen this makes the network request; for the service or a
		// running download it parses the log it was given.
		activity.updateChecker.loadUpdateInfo(activity.getApplicationContext(),
				activity.fromWhere, activity.updateLog,
				GrayVersionCheckerActivity.isDownloading);
		// Any non-empty response sets responseParsed, even one that is not valid JSON, so only an
		// empty response leads to the retry state.
		if (activity.updateChecker.getUpdateInfo().responseParsed) {
			// A parsed check counts as today's check, so the service skips its own request for the
			// rest of the day.
			AppPrefs.setLastVersionCheckDate(
					activity.getApplicationContext(),
					GrayVersionCheckerService.formatDate("yyyy-MM-dd"));
			activity.runOnUiThread(new ShowUpdateRunnable(this));
		} else {
			activity.runOnUiThread(new TryAgainRunnable(this));
		}
	}
}
