/*
 * Gets a key's response: isComplete is false for cache reads and true once a download has ended.
 */
package com.miui.wallpaper.download.cache;

public interface DownloadCallback {
    void onResult(long timestamp, String key, Object result, boolean isComplete);
}
