package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;

/**
 * Tells WallpaperPreviewActivity that the picture of the page at position has loaded, or failed.
 */
class PageImageCallback implements ImageLoadListener {
    final WallpaperPreviewActivity activity;
    final int position;

    PageImageCallback(WallpaperPreviewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        if (activity.wallpaperView == null)
            return;
        activity.onPageLoaded(position, drawable != null);
    }
}
