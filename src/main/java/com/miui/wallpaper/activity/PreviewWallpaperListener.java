package com.miui.wallpaper.activity;

import com.miui.wallpaper.view.WallpaperListener;

/**
 * Maps swipes to WallpaperPreviewActivity's page moves.
 */
class PreviewWallpaperListener implements WallpaperListener {
    final WallpaperPreviewActivity activity;

    PreviewWallpaperListener(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwipePrevious() {
        activity.goPrevious();
    }

    @Override
    public void onSwipeNext() {
        activity.goNext();
    }

    /**
     * A cancelled swipe keeps the current page.
     */
    @Override
    public void onSwipeCancelled() {
    }
}
