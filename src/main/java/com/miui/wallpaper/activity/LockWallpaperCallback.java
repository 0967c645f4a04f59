/*
 * Receives the downloaded lock-screen image and applies it through up to three service handles on
 * PreviewActivity. lockTargetTwo is used if present, otherwise lockTargetThree. lockTargetOne is
 * then also called when present. The tried flag decides which call reports to the user. When
 * lockTargetTwo or lockTargetThree was used, only its result is shown. When neither is present,
 * lockTargetOne's result is shown instead. Every path clears the activity's downloading flag. A
 * null drawable shows a long failure toast and applies nothing.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.widget.Toast;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.util.Logger;

class LockWallpaperCallback
  implements ImageLoadListener
{
  final PreviewActivity activity;
  final String path;

  LockWallpaperCallback(PreviewActivity paramPreviewActivity, String paramString)
  {
    this.activity = paramPreviewActivity;
    this.path = paramString;
  }

  @Override
  public void onImageLoaded(Object paramObject, BitmapDrawable paramBitmapDrawable, boolean paramBoolean)
  {
    this.activity.downloading = false;
    // tried records whether lockTargetTwo or lockTargetThree was tried. Only then do they own the
    // result toast.
    boolean tried = true;
    if (paramBitmapDrawable == null)
    {
      Toast.makeText(this.activity, this.activity.getString(R.string.download_lock_fail_message), Toast.LENGTH_LONG).show();
    }
    else
    {
      // The cached file path is what the services receive; they are never given the bitmap itself.
      String cachedPath = FileCacheUtil.getCachedFilePath(this.path, this.activity);
      this.activity.copyToFavorsAsync(cachedPath);
      if ((cachedPath != null) && ((this.activity.lockTargetTwo != null) || (this.activity.lockTargetThree != null)))
      {
        try
        {
          // When both are set, only lockTargetTwo is called.
          boolean applied = this.activity.lockTargetTwo != null ? this.activity.lockTargetTwo.setLockWallpaper(cachedPath) : this.activity.lockTargetThree.setLockWallpaper(cachedPath);
          PreviewActivity.showLockResult(this.activity, applied);
        }
        catch (RemoteException localRemoteException1)
        {
          PreviewActivity.showLockResult(this.activity, false);
          Logger.errorWithThrowable(PreviewActivity.TAG, "set lock png from miui service", localRemoteException1);
        }
      }
      else
      {
        // The same branch is taken when cachedPath is null. In that case lockTargetOne is skipped
        // too, so no result toast appears.
        tried = false;
      }
      // the mihome result is only reported when the miui service was not used
      if ((cachedPath != null) && (this.activity.lockTargetOne != null))
      {
        // Example: lockTargetTwo and lockTargetThree are null and lockTargetOne is set, so tried
        // is false and the toast shows lockTargetOne's result.
        try
        {
          boolean result = this.activity.lockTargetOne.setLockWallpaper(cachedPath);
          if (!tried)
            PreviewActivity.showLockResult(this.activity, result);
        }
        catch (RemoteException localRemoteException2)
        {
          if (!tried)
            PreviewActivity.showLockResult(this.activity, false);
          Logger.errorWithThrowable(PreviewActivity.TAG, "set lock png from mihome service", localRemoteException2);
        }
      }
    }
  }
}
