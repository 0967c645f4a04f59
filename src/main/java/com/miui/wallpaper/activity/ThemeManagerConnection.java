/*
 * Turns the bound binder into the remote interface and stores it in homeWallpaperHolder, then
 * clears it on disconnect. LockApplyCallback checks that field for null before calling
 * setLockWallpaper.
 */
package com.miui.wallpaper.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import remote.service.binder.aidl.api.RemoteServiceStub;

/**
 * Keeps WallpaperPreviewActivity.homeWallpaperHolder in step with the binding; null when not
 * bound.
 */
class ThemeManagerConnection implements ServiceConnection {
    final WallpaperPreviewActivity activity;

    ThemeManagerConnection(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.homeWallpaperHolder = RemoteServiceStub.asInterface(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that callers skip the service instead of calling through a dead binder.
        activity.homeWallpaperHolder = null;
    }
}
