/*
 * Handles a recommend response whose groups are cached and passed to updateGroups with true. It
 * then calls loadLatest(false) whether or not anything parsed. An empty or unparsable response
 * leaves the groups and reachedEnd unchanged and shows no toast.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.ArrayList;

class RecMoreCallback implements DownloadCallback {

    final RecommendPage owner;

    RecMoreCallback(RecommendPage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        if (owner.activity == null || owner.activity.isFinishing())
            return;
        if (owner.handler == null)
            return;
        String jsonString = (String) response;
        ArrayList<WallpaperGroup> items = WallpaperJsonParser.parseWallpaperSubjects(jsonString);
        if (items != null && items.size() > 0) {
            owner.reachedEnd = items.size() < RecommendPage.SUBJECT_COUNT;
            owner.cacheGroups(items);
            owner.updateGroups(items, true);
            owner.handler.sendMessage(owner.handler.obtainMessage(10000));
        }
        // Runs after the update is queued and on every result past the checks at the top, failures
        // included.
        owner.loadLatest(false);
    }

}
