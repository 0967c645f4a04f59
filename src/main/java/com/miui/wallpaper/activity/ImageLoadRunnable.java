package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperItem;

class ImageLoadRunnable implements Runnable {

    final RecommendPage owner;
    final WallpaperItem item;

    ImageLoadRunnable(RecommendPage owner, WallpaperItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // Fetches by item.getHighLockUrl(); the listener saves that same URL once the
        // image arrives.
        owner.imageLoader.fetchImage(8, item.getHighLockUrl(), new ImageLoadedListener(this));
    }

}
