/*
 * Handles a recommend refresh. The handler's refresh-complete notice goes out first. The parsed
 * groups then replace the page's data only when the hash of the first group differs from the
 * stored one.
 */
package com.miui.wallpaper.activity;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;
import com.miui.wallpaper.util.AppPrefs;

import java.util.ArrayList;

class RecRefreshCallback implements DownloadCallback {

    final RecommendPage owner;
    final boolean fromUser;

    RecRefreshCallback(RecommendPage owner, boolean fromUser) {
        this.owner = owner;
        this.fromUser = fromUser;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        if (owner.activity == null || owner.activity.isFinishing())
            return;
        if (owner.handler == null)
            return;
        owner.handler.notifyRefreshComplete();
        String jsonString = (String) response;
        ArrayList<WallpaperGroup> items = WallpaperJsonParser.parseWallpaperSubjects(jsonString);
        if (items != null && items.size() > 0) {
            // The request time is stored for any non-empty result, even when nothing changed.
            AppPrefs.setRequestRecUrlsTime(System.currentTimeMillis(), owner.activity);
            // Only the first group is hashed: if it matches the stored value, the later groups are
            // ignored even when they differ.
            int hash = WallpaperGroup.computeHash(items.get(0));
            boolean changed = hash != AppPrefs.getRequestUrlsHash(owner.activity);
            if (changed) {
                // The new hash is saved before the update, so a later refresh with the same first
                // group counts as unchanged.
                AppPrefs.setRequestUrlsHash(hash, owner.activity);
                owner.reachedEnd = items.size() < RecommendPage.SUBJECT_COUNT;
                owner.cacheGroups(items);
                owner.updateGroups(items, true);
                owner.handler.sendMessage(owner.handler.obtainMessage(10000));
            } else {
                // Toasts are shown only for refreshes the user started; other refreshes that find
                // nothing new or fail show nothing.
                if (fromUser)
                    owner.handler.showToast(R.string.no_new_data);
            }
        } else {
            if (fromUser)
                owner.handler.showToast(R.string.net_error_tips);
        }
    }

}
