/*
 * Receives the downloaded desktop image for PreviewActivity. A null drawable means failure and
 * only shows a toast. On success, the cached file for savePath is copied to favorites in the
 * background, the bitmap is set as the system wallpaper via WallpaperUtil, and the result is
 * shown. When applyLock was requested, the lock wallpaper follows, but only after a successful
 * desktop set.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.WallpaperUtil;

class DesktopDownloadCallback
  implements ImageLoadListener
{
  final PreviewActivity activity;
  /**
   * Key passed to FileCacheUtil.getCachedFilePath to find the downloaded file on disk.
   */
  final String savePath;
  final boolean applyLock;
  final WallpaperItem wallpaper;

  DesktopDownloadCallback(PreviewActivity paramPreviewActivity, String paramString, boolean paramBoolean, WallpaperItem paramWallpaperItem)
  {
    this.activity = paramPreviewActivity;
    this.savePath = paramString;
    this.applyLock = paramBoolean;
    this.wallpaper = paramWallpaperItem;
  }

  @Override
  public void onImageLoaded(Object paramObject, BitmapDrawable paramBitmapDrawable, boolean paramBoolean)
  {
    // The download is over; applyLockWallpaper sets the flag again for the lock image.
    this.activity.downloading = false;
    // The flag is cleared before this check, so a failed download also ends the downloading state.
    if (paramBitmapDrawable == null)
    {
      Toast.makeText(this.activity, R.string.download_desk_fail_message, Toast.LENGTH_SHORT).show();
    }
    else
    {
      this.activity.copyToFavorsAsync(FileCacheUtil.getCachedFilePath(this.savePath, this.activity));
      try
      {
        boolean applied = WallpaperUtil.setWallpaper(this.activity, paramBitmapDrawable.getBitmap());
        PreviewActivity.showApplyResult(this.activity, applied);
        // If the desktop set fails, the lock screen is left unchanged even when both were asked
        // for.
        if ((applied) && (this.applyLock))
          this.activity.applyLockWallpaper(this.wallpaper);
      }
      catch (Exception localException)
      {
      }
    }
  }
}
