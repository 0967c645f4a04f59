/*
 * Handler for the confirm button: it starts the package download through the activity's
 * UpdateChecker, then closes the screen while progress continues in a notification.
 */
package com.miui.wallpaper.versioncheck;

import android.view.View;

class StartDownloadClickListener implements View.OnClickListener {

	StartDownloadClickListener(GrayVersionCheckerActivity activity) {
		this.activity = activity;
	}

	final GrayVersionCheckerActivity activity;

	@Override
	public void onClick(View v) {
		activity.updateChecker.startDownload(activity.getApplicationContext());
		activity.finish();
	}

}
