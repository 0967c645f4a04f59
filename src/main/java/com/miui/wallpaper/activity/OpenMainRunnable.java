/*
 * Posted by HomeActivity.scheduleOpenMain 500 ms after the data loads in non-GIF mode. It hides
 * the progress bar, title, GIF container and logo, then starts MainActivity and finishes the
 * splash.
 */
package com.miui.wallpaper.activity;

import android.view.View;

import com.miui.coolwallpaper.R;

class OpenMainRunnable implements Runnable {
    final HomeActivity homeActivity;

    OpenMainRunnable(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void run() {
        homeActivity.progressBar.setVisibility(View.GONE);
        homeActivity.titleText.setVisibility(View.INVISIBLE);
        homeActivity.findViewById(R.id.gif).setVisibility(View.INVISIBLE);
        homeActivity.logoView.setVisibility(View.INVISIBLE);
        homeActivity.openMainActivity();
    }
}
