/*
 * Run on the UI thread by HomeActivity.showNetError. It toasts the network error, hides the
 * progress bar and shows the try-again view, whose click retries the subject request.
 */
package com.miui.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.miui.coolwallpaper.R;

class NetErrorRunnable implements Runnable {
    final HomeActivity homeActivity;

    NetErrorRunnable(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(homeActivity, R.string.net_error_tips, Toast.LENGTH_SHORT).show();
        homeActivity.progressBar.setVisibility(View.GONE);
        homeActivity.tryAgainView.setVisibility(View.VISIBLE);
    }
}
