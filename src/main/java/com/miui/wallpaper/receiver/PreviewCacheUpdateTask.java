/*
 * Runnable that carries one broadcast's cache type, context and intent to the worker thread and
 * passes them to PreviewCacheReceiver.updatePreviewCache, doing nothing else.
 */
package com.miui.wallpaper.receiver;

import android.content.Context;
import android.content.Intent;

class PreviewCacheUpdateTask implements Runnable {

    final PreviewCacheReceiver receiver;
    final int cacheType;
    final Context context;
    final Intent intent;

    PreviewCacheUpdateTask(PreviewCacheReceiver receiver, int cacheType,
            Context context, Intent intent) {
        this.receiver = receiver;
        this.cacheType = cacheType;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        PreviewCacheReceiver.updatePreviewCache(cacheType, context, intent);
    }
}
