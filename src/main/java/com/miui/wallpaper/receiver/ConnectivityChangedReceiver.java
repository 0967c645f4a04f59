/*
 * Starts up to two background services on each broadcast: the latest-images fetch, gated on Wi-Fi
 * and an hour since the stored request time, and the version check, started whenever any network
 * is available. The checks are independent, so on Wi-Fi both may start.
 */
package com.miui.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.miui.wallpaper.service.RequestLastestImagesService;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.util.NetworkUtil;
import com.miui.wallpaper.versioncheck.GrayVersionCheckerService;

public class ConnectivityChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Latest images are fetched only on Wi-Fi and at most once an hour, counted since
        // the last recorded successful request.
        if (NetworkUtil.isWifi(context)) {
            // The stored time is written by RequestResultCallback; if it is still 0, the
            // difference is the whole clock value and the fetch starts at once.
            if (System.currentTimeMillis() - AppPrefs.getRequestRecUrlsTime(context) > DateUtils.HOUR_IN_MILLIS) {
                context.startService(new Intent(context, RequestLastestImagesService.class));
            }
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            context.startService(new Intent(context, GrayVersionCheckerService.class));
        }
    }
}
