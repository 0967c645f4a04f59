/*
 * Handles the end of a cache page download. It frees the key in the cache's pending set and saves
 * the response as a WallpaperRecord when the JSON reports success. It then passes the raw response
 * to the callback, marked complete. The callback runs even for a failed or empty response, and
 * gets whatever content arrived.
 */
package com.miui.wallpaper.download.cache;

import com.miui.wallpaper.database.CacheContentDao;
import com.miui.wallpaper.model.WallpaperRecord;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

import java.util.Observable;
import java.util.Observer;

class CacheWriteObserver implements Observer {
    final WallpaperCache cache;
    final String key;
    final String url;
    final long id;
    final DownloadCallback callback;
    final long timestamp;

    CacheWriteObserver(WallpaperCache cache, String key, String url, long id, DownloadCallback callback, long timestamp) {
        super();
        this.cache = cache;
        this.key = key;
        this.url = url;
        this.id = id;
        this.callback = callback;
        this.timestamp = timestamp;
    }

    @Override
    public void update(Observable observable, Object data) {
        // It locks the cache object because fetchIfNotPending and enqueueSave are synchronized
        // methods on that same object, and they read and add to pendingKeys.
        synchronized (cache) {
            cache.pendingKeys.remove(key);
        }
        String content = (String) data;
        if (WallpaperJsonParser.isResponseOk(content)) {
            WallpaperRecord record = new WallpaperRecord();
            record.setUrl(url);
            record.setContent(content);
            // The stored date comes from the response header, or is parsed from the URL, and
            // becomes the date that later requests for this key send.
            record.setDate(WallpaperJsonParser.getLastModified(url, content));
            record.setId(id);
            // The flag is true only when a stored record was read first. The id is -1 when nothing
            // was cached, or when forceRefresh skipped the read.
            CacheContentDao.save(record, id != -1L);
        }
        if (callback != null) {
            callback.onResult(timestamp, key, content, true);
        }
    }
}
