/*
 * Runnable that carries one broadcast's cache type, context and intent to the worker thread and
 * passes them to MainCacheReceiver.updateMainCache, doing nothing else.
 */
package com.miui.wallpaper.receiver;

import android.content.Context;
import android.content.Intent;

class MainCacheUpdateTask implements Runnable {

    final MainCacheReceiver receiver;
    final int cacheType;
    final Context context;
    final Intent intent;

    MainCacheUpdateTask(MainCacheReceiver receiver, int cacheType,
            Context context, Intent intent) {
        this.receiver = receiver;
        this.cacheType = cacheType;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        MainCacheReceiver.updateMainCache(cacheType, context, intent);
    }
}
