/*
 * Receives a page thumbnail and shows it as a placeholder. It does so only while the page is near
 * the current one and its full image is not yet ready, so a late thumbnail never replaces a loaded
 * image.
 */
package com.miui.wallpaper.activity;

import android.graphics.drawable.BitmapDrawable;

import com.miui.bitmapfun.ImageLoadListener;

class ThumbnailLoadCallback
  implements ImageLoadListener
{
  final PreviewActivity activity;
  final int position;

  ThumbnailLoadCallback(PreviewActivity paramPreviewActivity, int paramInt)
  {
    this.activity = paramPreviewActivity;
    this.position = paramInt;
  }

  @Override
  public void onImageLoaded(Object paramObject, BitmapDrawable paramBitmapDrawable, boolean paramBoolean)
  {
    if (this.activity.wallpaperView == null)
      return;
    // Example: position 3 with currentIndex 4 gives offset -1, the previous page.
    int pageOffset = this.position - this.activity.currentIndex;
    // only show the thumbnail while the page has no image yet
    if ((paramBitmapDrawable != null) && (this.activity.isNearCurrent(this.position)) && (!this.activity.wallpaperView.isPartReady(pageOffset)))
    {
      // The true argument marks this drawable as a thumbnail.
      this.activity.showPageDrawable(this.position, pageOffset, paramBitmapDrawable, true);
    }
  }
}
