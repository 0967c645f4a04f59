/*
 * Click handler for the left-hand button that closes the update screen by finishing its activity.
 */
package com.miui.wallpaper.versioncheck;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	CloseClickListener(GrayVersionCheckerActivity activity) {
		this.activity = activity;
	}

	final GrayVersionCheckerActivity activity;

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
