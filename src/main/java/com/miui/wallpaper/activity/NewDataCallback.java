/*
 * Handles the response to a list page reload by parsing it as a wallpaper list. A non-empty list
 * replaces the page's wallpapers and records the first item's URL. An empty or unparsable list
 * sends message 4 when the page already has data, or message 3 when it has none.
 */
package com.miui.wallpaper.activity;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.List;

class NewDataCallback implements DownloadCallback {

    final ListPage owner;
    final boolean fromUser;

    NewDataCallback(ListPage owner, boolean fromUser) {
        this.owner = owner;
        this.fromUser = fromUser;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        // A result that arrives after the activity is gone or finishing, or after the handler is
        // cleared, is dropped without any change.
        if (owner.activity == null || owner.activity.isFinishing())
            return;
        if (owner.handler == null)
            return;
        String jsonString = (String) response;
        List<WallpaperItem> items = WallpaperJsonParser.parseWallpaperList(jsonString);
        if (items != null && items.size() > 0) {
            // Only a reload the user started compares URLs: if the new first URL equals the one
            // stored last time, the no_new_data toast shows, but the list is still replaced below.
            if (fromUser && owner.firstUrl != null && (owner.firstUrl.equals(items.get(0).getUrl()))) {
                owner.handler.showToast(R.string.no_new_data);
            }
            owner.firstUrl = items.get(0).getUrl();
            owner.hasData = true;
            // Fewer than PAGE_SIZE items marks the end of the list.
            owner.reachedEnd = items.size() < ListPage.PAGE_SIZE;
            owner.handler.sendMessage(owner.handler.obtainMessage(4));
            owner.updateWallpapers(items, true);
        } else {
            if (owner.hasData) {
                owner.handler.sendMessage(owner.handler.obtainMessage(4));
                if (fromUser)
                    owner.handler.showToast(R.string.net_error_tips);
            } else {
                owner.handler.sendMessage(owner.handler.obtainMessage(3));
            }
        }
    }

}
