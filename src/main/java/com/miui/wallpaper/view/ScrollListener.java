package com.miui.wallpaper.view;

/**
 * Told by CenterLockHorizontalScrollview how its strip moves.
 */
public interface ScrollListener {
    void onReachedLeft();

    void onReachedRight();

    void onScrollStopped();

    void onScrollStarted();
}
