/*
 * Handles the response to loading more recommend subjects, appending the parsed groups to the page
 * and caching them. The loading indicator is hidden before parsing, and on success message 10000
 * is sent after the groups are queued.
 */
package com.miui.wallpaper.activity;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.ArrayList;

class RecLoadCallback implements DownloadCallback {

    final RecommendPage owner;

    RecLoadCallback(RecommendPage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        if (owner.activity == null || owner.activity.isFinishing())
            return;
        if (owner.handler == null)
            return;
        owner.handler.hideLoading();
        String jsonString = (String) response;
        ArrayList<WallpaperGroup> items = WallpaperJsonParser.parseWallpaperSubjects(jsonString);
        if (items != null && items.size() > 0) {
            // Fewer than SUBJECT_COUNT groups marks the end of the subjects.
            owner.reachedEnd = items.size() < RecommendPage.SUBJECT_COUNT;
            owner.cacheGroups(items);
            owner.updateGroups(items, false);
            owner.handler.sendMessage(owner.handler.obtainMessage(10000));
        } else if (items != null) {
            owner.reachedEnd = true;
        }
        if (items == null) {
            owner.handler.showToast(R.string.net_error_tips);
        }
        // Cleared for every result that passes the checks at the top, so the next load can start.
        owner.isLoadingMore = false;
    }

}
