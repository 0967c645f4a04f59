package com.miui.wallpaper.activity;

import android.widget.Toast;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.List;

/**
 * Appends the next items of the "all" list that WallpaperPreviewActivity pages through. The
 * answer comes on a download thread; the list is changed on the main thread.
 */
class ItemsLoadCallback implements DownloadCallback, Runnable {

    final WallpaperPreviewActivity activity;
    List items;

    ItemsLoadCallback(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(long timestamp, String key, Object response, boolean isComplete) {
        // A stored copy of the page, when there is one, comes before the download; only the
        // download's answer counts, so the items are added once.
        if (!isComplete || activity.isFinishing())
            return;
        items = WallpaperJsonParser.parseWallpaperList((String) response);
        activity.mHandler.post(this);
    }

    @Override
    public void run() {
        if (items == null) {
            Toast.makeText(activity, R.string.net_error_tips, Toast.LENGTH_SHORT).show();
        } else if (items.size() > 0) {
            synchronized (activity.wallpapers) {
                activity.wallpapers.addAll(items);
            }
            // The page after the current one may have been set as past the end.
            activity.onPageLoaded(activity.currentIndex + 1, true);
        }
        // Reset on every outcome, so the next load can start.
        activity.loadingMore = false;
    }
}
