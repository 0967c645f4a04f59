/*
 * Sends the activation record on a background thread and then records the outcome on the main
 * thread. On success it stores the activation time and resets TrackingHelper's shared retry
 * counter to 0. On failure it increments that counter, which the next record reports.
 */
package com.miui.wallpaper.network;

import android.content.Context;
import android.os.AsyncTask;

import com.miui.wallpaper.util.AppPrefs;

final class ActivateTask extends AsyncTask<Void, Integer, Boolean> {
    final Context context;

    ActivateTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return TrackingHelper.sendActiveRecord(context);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onActivationResult(result);
    }

    /**
     * Storing the time on success is what makes TrackingHelper.activateIfNeeded skip sending again
     * for the rest of that day.
     */
    protected void onActivationResult(Boolean result) {
        if (result) {
            AppPrefs.updateActiveRecordTime(context);
            TrackingHelper.retryCount = 0;
        } else {
            TrackingHelper.retryCount++;
        }
    }
}
