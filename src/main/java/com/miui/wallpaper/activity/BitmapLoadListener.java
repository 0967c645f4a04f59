package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.wallpaper.model.WallpaperItem;

/**
 * Once the first image loads, loads the preview from its disk cache path. A null drawable does
 * nothing, and fromCache is not checked.
 */
class BitmapLoadListener implements ImageLoadListener {
    final PreviewActivity activity;
    final WallpaperItem info;

    BitmapLoadListener(PreviewActivity activity, WallpaperItem item) {
        super();
        this.activity = activity;
        info = item;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        if (drawable != null) {
            activity.copyToFavorsAsync(FileCacheUtil.getCachedFilePath(info.getHighUrl(), activity));
        }
    }
}
