/*
 * Tracks the theme service binding for WallpaperPreviewActivity: onServiceConnected wraps the
 * binder through RemoteCacheService.asInterface and stores the LockTargetTwo proxy in the
 * activity's lockWallpaperHolder, and onServiceDisconnected clears it again, so the activity has
 * to check the holder for null before each call.
 */
package com.miui.wallpaper.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import remote.standard.binder.RemoteCacheService;

/**
 * Keeps WallpaperPreviewActivity.lockWallpaperHolder in step with the binding; null when not
 * bound.
 */
class ThemeServiceConnection implements ServiceConnection {
    final WallpaperPreviewActivity activity;

    ThemeServiceConnection(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.lockWallpaperHolder = RemoteCacheService.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.lockWallpaperHolder = null;
    }
}
