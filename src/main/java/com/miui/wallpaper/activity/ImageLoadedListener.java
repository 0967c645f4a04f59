/*
 * Receives the result of the image fetch started by ImageLoadRunnable and stores that item's high
 * lock URL as the home pager URL.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;
import com.miui.wallpaper.util.AppPrefs;

class ImageLoadedListener implements ImageLoadListener {

    final ImageLoadRunnable runnable;

    ImageLoadedListener(ImageLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        // Saving is skipped if the page's activity is null or finishing, its handler is null, or
        // no drawable came back, so a failed load leaves the stored URL as it was.
        if (runnable.owner.activity != null && !runnable.owner.activity.isFinishing() && runnable.owner.handler != null && drawable != null) {
            AppPrefs.setHomePagerUrl(runnable.item.getHighLockUrl(), runnable.owner.activity);
        }
    }

}
