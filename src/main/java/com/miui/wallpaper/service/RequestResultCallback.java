/*
 * Handles the downloaded response of the latest-images request: the raw string is parsed into
 * wallpaper groups and only the first group is acted on. When parsing yields groups, the request
 * time is saved, which the connectivity receiver checks for its hourly limit. If the first group's
 * hash differs from the stored one, the new hash is saved, messages are posted to the service's
 * UpdateHandler so image loads start on the main thread, and a DATA_UPDATA broadcast is sent; an
 * unchanged hash ends the work after the time is saved.
 */
package com.miui.wallpaper.service;

import android.content.Intent;
import android.os.Message;

import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;
import com.miui.wallpaper.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

class RequestResultCallback implements DownloadCallback {

    final RequestLastestImagesService service;

    RequestResultCallback(RequestLastestImagesService service) {
        this.service = service;
    }

    @Override
    public void onResult(long requestTime, String url, Object result, boolean fromCache) {
        final String rawData = (String) result;
        ArrayList<WallpaperGroup> wallpaperGroups = WallpaperJsonParser.parseWallpaperSubjects(rawData);
        if (wallpaperGroups != null && wallpaperGroups.size() > 0) {
            // Saved before the hash check, so an identical repeated response still restarts the
            // hourly wait.
            AppPrefs.setRequestRecUrlsTime(System.currentTimeMillis(), service);
            int requestUrlsHash = WallpaperGroup.computeHash(wallpaperGroups.get(0));
            if (requestUrlsHash != AppPrefs.getRequestUrlsHash(service)) {
                AppPrefs.setRequestUrlsHash(requestUrlsHash, service);
                if (wallpaperGroups.get(0) != null) {
                    final List<WallpaperItem> items = wallpaperGroups.get(0).items;
                    if (items != null && items.size() > 0) {
                        WallpaperItem headerItem = items.get(0);
                        // Only a type-0 first item supplies the home URLs: its highLockUrl is
                        // used as the lock URL and its bestUrl as the best URL.
                        if (headerItem != null && headerItem.getType() == 0) {
                            // This message carries only the two home URLs, so the thumb load in
                            // UpdateHandler gets a null URL for it.
                            Message message = service.handler.obtainMessage();
                            Intent intent = new Intent();
                            intent.putExtra("homeLockUrl", headerItem.getHighLockUrl());
                            intent.putExtra("homeBestUrl", headerItem.getBestUrl());
                            message.obj = intent;
                            service.handler.sendMessage(message);
                        }
                    }
                }

                // The bound of 1 limits thumbnail loads to the first group; each item gets its own
                // message holding only its thumbnail URL, so a group of 12 items posts 12
                // messages.
                for (int i = 0; i < 1; i++) {
                    final List<WallpaperItem> items = wallpaperGroups.get(i).items;
                    if (items != null && items.size() > 0) {
                        for (WallpaperItem item : items) {
                            Message message = service.handler.obtainMessage();
                            Intent intent = new Intent();
                            intent.putExtra("thumbUrl", item.getThumbnail());
                            message.obj = intent;
                            service.handler.sendMessage(message);
                        }
                    }
                }
                // Sent right after the messages are posted, before any image has finished loading.
                service.sendBroadcast(new Intent("com.miui.wallpaper.intent.action.DATA_UPDATA"));
            }
        }
    }
}
