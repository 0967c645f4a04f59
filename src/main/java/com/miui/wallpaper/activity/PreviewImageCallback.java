package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.wallpaper.model.WallpaperItem;

/**
 * Once the remote image loads, passes a cache path derived from getHighLockUrl() to
 * PreviewActivity. A null drawable is ignored.
 */
class PreviewImageCallback implements ImageLoadListener {
    final PreviewActivity previewActivity;
    final WallpaperItem wallpaper;

    PreviewImageCallback(PreviewActivity activity, WallpaperItem item) {
        previewActivity = activity;
        wallpaper = item;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        if (drawable != null)
            previewActivity.copyToFavorsAsync(FileCacheUtil.getCachedFilePath(wallpaper.getHighLockUrl(), previewActivity));
    }
}
