package com.miui.wallpaper.activity;

import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

/**
 * Stores the wallpaper as a favourite once the market has taken the like; a failed request
 * leaves it unliked.
 */
class LikeRequestCallback implements DownloadCallback {

    final WallpaperPreviewActivity activity;
    final WallpaperItem wallpaper;

    LikeRequestCallback(WallpaperPreviewActivity activity, WallpaperItem wallpaper) {
        this.activity = activity;
        this.wallpaper = wallpaper;
    }

    @Override
    public void onResult(long timestamp, String key, Object response, boolean isComplete) {
        if (!WallpaperJsonParser.isResponseOk((String) response))
            return;
        wallpaper.setChecked(true);
        // As FavorUpdateTask: the stored copy carries the time it was liked and replaces an older
        // one.
        wallpaper.setDate(System.currentTimeMillis());
        if (WallPaperDao.getById(wallpaper.getId()) != null)
            WallPaperDao.delete(wallpaper.getId());
        WallPaperDao.insert(wallpaper);
        activity.updateLoveState();
    }
}
