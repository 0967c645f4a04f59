/*
 * Image load listener with an empty onImageLoaded. HomeActivity passes it to its prefetch loads,
 * where only the request matters and the returned drawable is dropped.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;

    class EmptyImageCallback implements ImageLoadListener {
        final HomeActivity homeActivity;

        EmptyImageCallback(HomeActivity activity) {
            homeActivity = activity;
        }

        @Override
        public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        }
    }
