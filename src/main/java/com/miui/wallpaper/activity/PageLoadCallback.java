/*
 * Handles the response to loading the next page of the list, appending the parsed wallpapers to
 * the page. Message 5 goes out before parsing, whatever the outcome.
 */
package com.miui.wallpaper.activity;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.List;

class PageLoadCallback implements DownloadCallback {

    final ListPage owner;

    PageLoadCallback(ListPage owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        if (owner.activity == null || owner.activity.isFinishing())
            return;
        if (owner.handler == null)
            return;
        owner.handler.sendMessage(owner.handler.obtainMessage(5));

        String jsonString = (String) response;
        List<WallpaperItem> items = WallpaperJsonParser.parseWallpaperList(jsonString);
        if (items != null && items.size() > 0) {
            owner.reachedEnd = items.size() < ListPage.PAGE_SIZE;
            owner.updateWallpapers(items, false);
        } else if (items != null) {
            owner.reachedEnd = true;
        }
        if (items == null) {
            owner.handler.showToast(R.string.net_error_tips);
        }
        // Cleared for every result that passes the checks at the top, so another page can be
        // requested.
        owner.isLoadingMore = false;

    }

}
