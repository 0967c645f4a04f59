/*
 * Receives the full image for one preview page in the desktop or lock-screen mode. The image is
 * drawn only while its page is still near the current index and the activity is still in the mode
 * it was requested for. In every case except a missing wallpaperView, the outcome is also posted
 * to the activity's handler.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;

class ModeImageLoadCallback
  implements ImageLoadListener
{
  final PreviewActivity activity;
  final int position;
  final boolean lockMode;

  ModeImageLoadCallback(PreviewActivity paramPreviewActivity, int paramInt, boolean paramBoolean)
  {
    this.activity = paramPreviewActivity;
    this.position = paramInt;
    this.lockMode = paramBoolean;
  }

  @Override
  public void onImageLoaded(Object paramObject, BitmapDrawable paramBitmapDrawable, boolean paramBoolean)
  {
    if (this.activity.wallpaperView == null)
      return;
    // Offset relative to the current page. For example, position 5 with currentIndex 4 gives 1,
    // the next page.
    int pageOffset = this.position - this.activity.currentIndex;
    // ignore results that were requested for the other preview mode
    if ((paramBitmapDrawable != null) && (this.activity.isNearCurrent(this.position)) && (this.lockMode == this.activity.lockscreenMode))
    {
      // The false argument marks a full image, whereas ThumbnailLoadCallback passes true.
      this.activity.showPageDrawable(this.position, pageOffset, paramBitmapDrawable, false);
    }
    // Message 3 carries the position in arg1 and 1 or 0 for success in arg2. It is sent even when
    // the drawable was not shown.
    this.activity.mHandler.obtainMessage(3, this.position, paramBitmapDrawable != null ? 1 : 0).sendToTarget();
  }
}
