/*
 * Serves wallpaper list pages from a database cache and refreshes them through a download
 * scheduler. A key is the URL made by formatting a template with the page number and tab id.
 * fetchIfNotPending hands any stored copy to the callback at once, then submits a download whose
 * CacheWriteObserver stores the result and calls back again. pendingKeys holds keys with a
 * download in flight, so the same page is not requested twice at once. The synchronized methods
 * and the observer lock this object around that set. The single instance is created on the first
 * getInstance call that has a non-null context.
 */
package com.miui.wallpaper.download.cache;

import android.content.Context;

import com.miui.wallpaper.database.CacheContentDao;
import com.miui.wallpaper.model.WallpaperRecord;
import com.miui.wallpaper.net.DownloadEvent;
import com.miui.wallpaper.net.DownloadManager2;
import com.miui.wallpaper.net.ProgressListener;
import com.miui.wallpaper.net.RequestDispatcher;

import java.util.HashSet;

public class WallpaperCache implements ProgressListener {
    private static WallpaperCache instance;
    private String keyPrefix = "";
    /**
     * All events go to this scheduler, which is obtained with the context given on first creation.
     */
    private RequestDispatcher scheduler;
    /**
     * Holds page keys and file URLs whose download was submitted. CacheWriteObserver removes a
     * page key when its download ends.
     */
    HashSet pendingKeys;

    private WallpaperCache(Context context) {
        super();
        pendingKeys = new HashSet();
        scheduler = DownloadManager2.getInstance(context);
    }

    /**
     * Returns null when no instance exists yet and context is null. Once an instance exists, the
     * context of later calls is ignored.
     */
    public static WallpaperCache getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                return null;
            }
            instance = new WallpaperCache(context);
        }
        return instance;
    }

    /**
     * Reads only the database and starts no download. The callback gets the stored content for the
     * formatted key, or null, with timestamp -1 and isComplete false.
     */
    public synchronized void queryEntry(long pageNumber, int tabId, String urlTemplate, DownloadCallback callback) {
        String key = formatKey(pageNumber, tabId, urlTemplate);
        if (key == null) {
            if (callback != null) {
                callback.onResult(-1L, key, null, false);
            }
        } else {
            WallpaperRecord record = CacheContentDao.getByUrl(key);
            String content = null;
            if (record != null) {
                content = record.getContent();
            }
            if (callback != null) {
                callback.onResult(-1L, key, content, false);
            }
        }
    }

    /**
     * The template's first placeholder gets the page number and the second the tab id. For
     * example, "list?page=%d&tab=%d" with 3 and 7 gives "list?page=3&tab=7". A specifier that does
     * not fit a long or an int throws.
     */
    private String formatKey(long pageNumber, int tabId, String urlTemplate) {
        return String.format(urlTemplate, pageNumber, tabId);
    }

    public synchronized void fetchIfNotPending(long pageNumber, int tabId, String urlTemplate, boolean forceRefresh, DownloadCallback callback) {
        String key = formatKey(pageNumber, tabId, urlTemplate);
        // While a download for this key is still in flight, the whole call is skipped, callback
        // included.
        if (!pendingKeys.contains(key)) {
            long timestamp = -1L;
            // No template is passed on, so the third data slot of a page-fetch event is null.
            loadAndNotify(timestamp, key, forceRefresh, callback, null);
        }
    }

    private void loadAndNotify(long timestamp, String key, boolean forceRefresh, DownloadCallback callback, String urlTemplate) {
        if (key == null) {
            if (callback != null) {
                callback.onResult(timestamp, key, null, false);
            }
        } else {
            WallpaperRecord record = null;
            // forceRefresh skips the database read, so no cached copy is delivered and recordId
            // stays -1.
            if (!forceRefresh) {
                record = CacheContentDao.getByUrl(key);
            }
            String content = record != null ? record.getContent() : null;
            long recordId = record != null ? record.getId() : -1L;

            // Deliver the cached copy first, then refresh it from the network.
            if (content != null && callback != null) {
                callback.onResult(timestamp, key, content, false);
            }

            // The download is submitted even after a cached copy was delivered, so the callback
            // can fire twice: first with the stored content, then with the network result.
            enqueueDownload(timestamp, key, callback, recordId, urlTemplate);
        }
    }

    private void enqueueDownload(long timestamp, String key, DownloadCallback callback, long recordId, String urlTemplate) {
        // Page fetches use event type 103, while enqueueSave uses 101 for file saves.
        DownloadEvent event = new DownloadEvent(0L, 103);
        // Sends the stored date with the request, or -1 when no copy was read (nothing cached, or
        // forceRefresh), so that a forced request always gets the full answer.
        event.setData(new Object[]{key, recordId != -1L ? getCachedDate(key) : -1L, urlTemplate});
        // The key is passed twice, as the pending-set key and as the URL stored in the record,
        // because the key is the request URL.
        event.addObserver(new CacheWriteObserver(this, key, key, recordId, callback, timestamp));
        // Marked before submit: the worker may finish, and unmark the key, before submit returns.
        pendingKeys.add(key);
        scheduler.submit(event);
    }

    /**
     * -1 stands for "no stored date", the same value getLastModified gives when it cannot read
     * one.
     */
    public long getCachedDate(String url) {
        WallpaperRecord record = CacheContentDao.getByUrl(url);
        return record != null ? record.getDate() : -1L;
    }

    /**
     * Delegates to the scheduler; the cache keeps no listener list of its own.
     */
    public void addListener(ProgressListener listener) {
        scheduler.addListener(listener);
    }

    public void removeListener(ProgressListener listener) {
        scheduler.removeListener(listener);
    }

    /**
     * Submits a file download of url, saved as fileName, under the task key taskKey, and marks url
     * as pending.
     */
    public synchronized void enqueueSave(String taskKey, String url, String fileName) {
        DownloadEvent event = new DownloadEvent(0L, 101);
        // Data layout: task key, date -1, no template, then the file URL and the file name. The
        // first three slots follow the page-fetch layout.
        event.setData(new Object[]{taskKey, Long.valueOf(-1L), null, url, fileName});
        event.addObserver(new PlaceholderObserver(this));
        scheduler.submit(event);
        pendingKeys.add(url);
    }

    @Override
    public void onStart(Context context, String key, long downloaded, long total) {
    }

    @Override
    public synchronized void onFinished(Context context, String key, String path, boolean success, boolean interrupted) {
    }

    @Override
    public synchronized void onProgress(Context context, String key, long downloaded, long total) {
    }
}
