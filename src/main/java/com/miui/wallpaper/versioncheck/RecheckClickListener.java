/*
 * Handler for tapping the status text: it shows the checking spinner again and reruns the shared
 * check runnable on a new background thread.
 */
package com.miui.wallpaper.versioncheck;

import android.view.View;

class RecheckClickListener implements View.OnClickListener {

	RecheckClickListener(GrayVersionCheckerActivity activity) {
		this.activity = activity;
	}

	final GrayVersionCheckerActivity activity;

	@Override
	public void onClick(View v) {
		activity.showChecking();
		new Thread(null, activity.checkRunnable, "ShowUpdateLogThread")
				.start();
	}

}
