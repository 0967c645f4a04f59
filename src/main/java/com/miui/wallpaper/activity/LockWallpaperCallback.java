package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.RemoteException;
import android.widget.Toast;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageLoadListener;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.util.Logger;

/**
 * Sets the lock wallpaper from the cached file of a downloaded image and shows one result toast.
 */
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
    // bool1 records whether lockTargetTwo or lockTargetThree was tried. Only then do they own the
    // result toast.
    boolean bool1 = true;
    if (paramBitmapDrawable == null)
    {
      Toast.makeText(this.activity, this.activity.getString(R.string.download_lock_fail_message), Toast.LENGTH_LONG).show();
    }
    else
    {
      String str = FileCacheUtil.getCachedFilePath(this.path, this.activity);
      this.activity.copyToFavorsAsync(str);
      if ((str != null) && ((this.activity.lockTargetTwo != null) || (this.activity.lockTargetThree != null)))
      {
        try
        {
          // lockTargetTwo is preferred, and lockTargetThree is used only when it is null.
          boolean bool2 = this.activity.lockTargetTwo != null ? this.activity.lockTargetTwo.setLockWallpaper(str) : this.activity.lockTargetThree.setLockWallpaper(str);
          PreviewActivity.showLockResult(this.activity, bool2);
        }
        catch (RemoteException localRemoteException1)
        {
          PreviewActivity.showLockResult(this.activity, false);
          Logger.errorWithThrowable(PreviewActivity.TAG, "set lock png from miui service", localRemoteException1);
        }
      }
      else
      {
        // This also covers a null cached path. The later block is then skipped too, so no result
        // toast is shown at all.
        bool1 = false;
      }
      // the mihome result is only reported when the miui service was not used
      if ((str != null) && (this.activity.lockTargetOne != null))
      {
        try
        {
          // lockTargetOne is always called when present, even after another target already
          // succeeded.
          boolean bool3 = this.activity.lockTargetOne.setLockWallpaper(str);
          if (!bool1)
            PreviewActivity.showLockResult(this.activity, bool3);
        }
        catch (RemoteException localRemoteException2)
        {
          if (!bool1)
            PreviewActivity.showLockResult(this.activity, false);
          Logger.errorWithThrowable(PreviewActivity.TAG, "set lock png from mihome service", localRemoteException2);
        }
      }
    }
  }
}
