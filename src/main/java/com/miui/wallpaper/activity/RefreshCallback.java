/*
 * Handles a list page refresh: when data arrives it replaces the page's wallpapers, and it then
 * calls loadLatest(false) in every case.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.List;

class RefreshCallback implements DownloadCallback {

    final ListPage owner;

    RefreshCallback(ListPage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        if (owner.activity == null || owner.activity.isFinishing())
            return;
        if (owner.handler == null)
            return;
        String jsonString = (String) response;
        List<WallpaperItem> items = WallpaperJsonParser.parseWallpaperList(jsonString);
        // An empty or unparsable response changes nothing and shows no toast; hasData and
        // reachedEnd keep their values.
        if (items != null && items.size() > 0) {
            owner.hasData = true;
            owner.reachedEnd = items.size() < ListPage.PAGE_SIZE;
            owner.handler.sendMessage(owner.handler.obtainMessage(4));
            owner.updateWallpapers(items, true);
        }
        // Runs for every result past the checks at the top, failures included.
        owner.loadLatest(false);
    }

}
