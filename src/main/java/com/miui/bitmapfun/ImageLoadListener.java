package com.miui.bitmapfun;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told on the main thread when a load ends. key is the requested key, drawable is null when the
 * load failed, and fromCache is true when no download was needed.
 */
public interface ImageLoadListener {

    void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache);
}
