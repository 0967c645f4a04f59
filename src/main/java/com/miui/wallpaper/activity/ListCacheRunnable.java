package com.miui.wallpaper.activity;

import android.content.Intent;

import com.miui.wallpaper.database.AllPaperTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites the cached all-wallpapers table from the page's list, then broadcasts the cache
 * update, like PreviewCacheRunnable for the recommended list.
 */
class ListCacheRunnable implements Runnable {

    final PageUpdateRunnable updateRunnable;
    /**
     * Copied on the main thread, where the page's list changes.
     */
    final List papers;

    ListCacheRunnable(PageUpdateRunnable updateRunnable) {
        this.updateRunnable = updateRunnable;
        this.papers = new ArrayList(updateRunnable.owner.wallpapers);
    }

    @Override
    public void run() {
        synchronized (updateRunnable.owner.dataLock) {
            AllPaperTable.clearAllPapers(updateRunnable.owner.activity);
            AllPaperTable.saveAllPapers(updateRunnable.owner.activity, papers);
            Intent intent = new Intent("com.miui.wallpaper.PREVIEW_CACHE");
            intent.putExtra("preview_cache_type", 100);
            updateRunnable.owner.activity.sendBroadcast(intent);
        }
    }
}
