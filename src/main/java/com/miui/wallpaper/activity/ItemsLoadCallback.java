package com.miui.wallpaper.activity;

import android.widget.Toast;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.List;

/**
 * Appends the next items of the "all" list that WallpaperPreviewActivity pages through. Answers
 * may come on a download thread; the list is changed on the main thread.
 */
class ItemsLoadCallback implements DownloadCallback {

    final WallpaperPreviewActivity activity;
    /**
     * Set once the items are in the list. Read and written on the main thread only.
     */
    boolean added;

    ItemsLoadCallback(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(long timestamp, String key, Object response, final boolean isComplete) {
        if (activity.isFinishing())
            return;
        final List items = WallpaperJsonParser.parseWallpaperList((String) response);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onItems(items, isComplete);
            }
        });
    }

    /**
     * A stored copy of the page, when there is one, comes first and the download's answer last:
     * the first that holds items is added, and the load ends with the download's answer.
     */
    void onItems(List items, boolean isComplete) {
        if (!added && items != null && items.size() > 0) {
            synchronized (activity.wallpapers) {
                activity.wallpapers.addAll(items);
            }
            added = true;
            // The page after the current one may have been set as past the end.
            activity.onPageLoaded(activity.currentIndex + 1, true);
        }
        if (isComplete) {
            if (!added && items == null) {
                Toast.makeText(activity, R.string.net_error_tips, Toast.LENGTH_SHORT).show();
            }
            activity.loadingMore = false;
        }
    }
}
