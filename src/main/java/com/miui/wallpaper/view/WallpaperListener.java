package com.miui.wallpaper.view;

/**
 * Told by WallpaperView how a swipe ended once it has settled.
 */
public interface WallpaperListener {
    void onSwipePrevious();

    void onSwipeNext();

    void onSwipeCancelled();
}
