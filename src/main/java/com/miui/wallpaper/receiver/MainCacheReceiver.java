/*
 * Hands each broadcast's int extra "main_cache_type" to a new thread, where updateMainCache acts
 * on it. Only 100000 does anything; any other value, including the -1 used when the extra is
 * missing, is only logged.
 */
package com.miui.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.util.Logger;

public class MainCacheReceiver extends BroadcastReceiver {

    private static final String TAG = MainCacheReceiver.class.getSimpleName();

    public MainCacheReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        int cacheType = intent.getIntExtra("main_cache_type", -1);
        MainCacheUpdateTask task = new MainCacheUpdateTask(this, cacheType, context, intent);
        // A fresh thread per broadcast keeps the work off the receiver's thread, and several
        // broadcasts can run at once.
        new Thread(task, "Main Update Cache Thread->" + cacheType).start();
    }

    static void updateMainCache(int cacheType, Context context, Intent intent) {
        Logger.debug(TAG, "Update Main Cache-->" + cacheType);
        switch (cacheType) {
            case 100000:
                // Marks the cached wallpaper data as stale
                WallPaperDao.cacheDirty = true;
                break;
            default:
                break;
        }
    }
}
