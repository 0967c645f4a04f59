/*
 * Handles the end of an image load for WallpaperPreviewActivity. A null drawable means no picture
 * could be had, so the download failure toast is shown. Otherwise the bitmap goes to
 * WallpaperUtil.setWallpaper, and its boolean outcome goes to the activity's static
 * showApplyWallpaperToast.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.miui.bitmapfun.ImageLoadListener;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.util.WallpaperUtil;

/**
 * Sets the full picture, taken from memory, as the desktop wallpaper and shows the result.
 */
class WallpaperApplyCallback implements ImageLoadListener {

    final WallpaperPreviewActivity activity;

    WallpaperApplyCallback(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Object key, BitmapDrawable drawable, boolean fromCache) {
        if (drawable == null) {
            Toast.makeText(activity, R.string.download_desk_fail_message, Toast.LENGTH_SHORT).show();
        } else {
            // fromCache changes nothing here, so cached and freshly loaded pictures are applied
            // the same way.
            boolean result = WallpaperUtil.setWallpaper(activity, drawable.getBitmap());
            WallpaperPreviewActivity.showApplyWallpaperToast(activity, result);
        }
    }
}
