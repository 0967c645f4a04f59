/*
 * Keeps the binder proxy of a bound wallpaper service on the preview activity while the service is
 * connected, and clears it on disconnect. The activity's useAltThemeService flag picks both the
 * interface the binder is wrapped as and the field that holds it: lockTargetThree or
 * lockTargetTwo.
 */
package com.miui.wallpaper.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import remote.alt.binder.wallpaper.RemoteWallpaperService;
import remote.standard.binder.RemoteCacheService;

class WallpaperServiceConnection implements ServiceConnection {
    final PreviewActivity activity;

    WallpaperServiceConnection(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override public void onServiceConnected(ComponentName name, IBinder iBinder) {
        if (activity.useAltThemeService) {
            activity.lockTargetThree = RemoteWallpaperService.asInterface(iBinder);
        } else {
            activity.lockTargetTwo = RemoteCacheService.asInterface(iBinder);
        }
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // The flag is read again here, so it has to stay unchanged while the service is bound, or
        // the other field gets cleared.
        if (activity.useAltThemeService) {
            activity.lockTargetThree = null;
        } else {
            activity.lockTargetTwo = null;
        }
    }
}
