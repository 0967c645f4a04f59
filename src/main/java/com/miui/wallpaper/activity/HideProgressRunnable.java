/*
 * When run, hides the home activity's progress bar and then calls its openMainActivity, in that
 * order.
 */
package com.miui.wallpaper.activity;

import android.view.View;

class HideProgressRunnable implements Runnable {

    final HomeActivity activity;

    HideProgressRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.openMainActivity();
    }

}
