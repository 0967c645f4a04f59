/*
 * Runs when the lock-screen picture download finishes, and passes its cached file path to
 * lockWallpaperHolder first, then to homeWallpaperHolder. The local flag tried lets the second
 * service report the result only when the first was not called. A failed download shows the
 * download-failure toast and stops there. With no cached path, neither service is called.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.widget.Toast;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.Logger;

/**
 * Hands the cached file of the downloaded lock-screen picture to the bound theme services and
 * shows one result toast.
 */
class LockApplyCallback implements ImageLoadListener {

    final WallpaperPreviewActivity activity;
    final WallpaperItem wallpaper;

    LockApplyCallback(WallpaperPreviewActivity activity, WallpaperItem wallpaper) {
        this.activity = activity;
        this.wallpaper = wallpaper;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        // tried records whether lockWallpaperHolder was called; then it owns the result toast.
        boolean tried = true;
        // A null drawable means the picture never arrived, so neither service is asked and only
        // the failure toast shows.
        if (drawable == null) {
            Toast.makeText(activity, R.string.download_lock_fail_message, Toast.LENGTH_LONG).show();
            return;
        }
        String path = FileCacheUtil.getCachedFilePath(wallpaper.getLockUrl(), activity);
        // Skipped when the file path or this holder is missing. tried then turns false, so the
        // second service shows the toast in its place.
        if ((path != null) && (activity.lockWallpaperHolder != null)) {
            try {
                WallpaperPreviewActivity.showApplyLockToast(activity, activity.lockWallpaperHolder.setLockWallpaper(path));
            } catch (RemoteException e) {
                WallpaperPreviewActivity.showApplyLockToast(activity, false);
                Logger.errorWithThrowable(WallpaperPreviewActivity.TAG, "set lock png from theme service", e);
            }
        } else {
            tried = false;
        }
        // This runs even after the first service took the file. Its result reaches the toast only
        // when tried is false, but its RemoteException is logged either way.
        if ((path != null) && (activity.homeWallpaperHolder != null)) {
            try {
                boolean result = activity.homeWallpaperHolder.setLockWallpaper(path);
                if (!tried)
                    WallpaperPreviewActivity.showApplyLockToast(activity, result);
            } catch (RemoteException e) {
                if (!tried)
                    WallpaperPreviewActivity.showApplyLockToast(activity, false);
                Logger.errorWithThrowable(WallpaperPreviewActivity.TAG, "set lock png from theme manager", e);
            }
        }
    }
}
