package com.miui.wallpaper.service;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;

/**
 * Shared callback for thumbnail and best-image loads that ignores the result.
 */
class EmptyImageCallback implements ImageLoadListener {

    final RequestLastestImagesService service;

    EmptyImageCallback(RequestLastestImagesService service) {
        this.service = service;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable bitmap, boolean fromCache) {
        // Loading only warms the cache; the result itself is not used
    }
}
