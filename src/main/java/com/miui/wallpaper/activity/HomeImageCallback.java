package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;

class HomeImageCallback implements ImageLoadListener {
    final HomeActivity homeActivity;

    HomeImageCallback(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        // The splash may have been closed during the load. init() would then build views for
        // nothing.
        if (homeActivity.isFinishing())   return;
        
        // drawable may be null. initViews then falls back to the bundled image.
        homeActivity.splashDrawable = drawable;
        homeActivity.init();
    }
}
