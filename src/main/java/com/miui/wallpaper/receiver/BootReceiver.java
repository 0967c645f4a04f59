/*
 * Calls the ImageWorker singleton with the application context whenever this broadcast arrives,
 * skipping the call when no context is given.
 */
package com.miui.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.bitmapfun.ImageWorker;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // Creates the shared image worker early
            ImageWorker.getInstance(context.getApplicationContext());
        }
    }
}
