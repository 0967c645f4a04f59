/*
 * Under the owner's lock, it replaces the stored like-paper list with the owner's in-memory
 * likePapers. It then broadcasts a PREVIEW_CACHE intent with preview_cache_type 102 to announce
 * the change.
 */
package com.miui.wallpaper.activity;

import android.content.Intent;

import com.miui.wallpaper.database.LikePaperTable;

class PreviewCacheBroadcastTask implements Runnable {
    final PreviewHolder updateRunnable;

    PreviewCacheBroadcastTask(PreviewHolder updateRunnable) {
        this.updateRunnable = updateRunnable;
    }

    @Override
    public void run() {
        // Holding the lock across clear and save keeps other code that locks the same object from
        // seeing the table empty between the two calls.
        synchronized (updateRunnable.owner.lock) {
            LikePaperTable.clearLikePapers(updateRunnable.owner.context);
            LikePaperTable.saveLikePapers(updateRunnable.owner.context, updateRunnable.owner.likePapers);
            Intent reloadIntent = new Intent("com.miui.wallpaper.PREVIEW_CACHE");
            reloadIntent.putExtra("preview_cache_type", 102);
            updateRunnable.owner.context.sendBroadcast(reloadIntent);
        }
    }
}
