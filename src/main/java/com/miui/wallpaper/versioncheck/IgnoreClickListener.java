/*
 * Handler for the ignore button: it stores the offered version as ignored, which stops service
 * notifications for it, and then closes the screen.
 */
package com.miui.wallpaper.versioncheck;

import android.view.View;

class IgnoreClickListener implements View.OnClickListener {

	IgnoreClickListener(GrayVersionCheckerActivity activity) {
		this.activity = activity;
	}

	final GrayVersionCheckerActivity activity;

	@Override
	public void onClick(View v) {
		activity.updateChecker.ignoreVersion(activity.getApplicationContext());
		activity.finish();
	}

}
