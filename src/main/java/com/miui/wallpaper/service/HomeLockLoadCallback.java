/*
 * Image-load listener for the home lock URL: when a bitmap arrives it saves that URL as the home
 * pager URL through AppPrefs, using the handler's service as context, and a null bitmap leaves the
 * preference unchanged.
 */
package com.miui.wallpaper.service;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;
import com.miui.wallpaper.util.AppPrefs;

class HomeLockLoadCallback implements ImageLoadListener {

    final UpdateHandler handler;
    final String url;

    HomeLockLoadCallback(UpdateHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable bitmap, boolean fromCache) {
        if (bitmap != null) {
            AppPrefs.setHomePagerUrl(url, handler.service);
        }
    }
}
