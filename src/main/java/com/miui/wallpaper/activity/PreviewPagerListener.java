/*
 * Maps swipe gestures on the wallpaper view to the activity's page navigation. A cancelled swipe
 * changes nothing.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.view.WallpaperListener;

class PreviewPagerListener
  implements WallpaperListener
{
  final PreviewActivity activity;

  PreviewPagerListener(PreviewActivity paramPreviewActivity)
  {
    this.activity = paramPreviewActivity;
  }

  @Override
  public void onSwipePrevious()
  {
    this.activity.goPrevious();
  }

  @Override
  public void onSwipeNext()
  {
    this.activity.goNext();
  }

  @Override
  public void onSwipeCancelled()
  {
  }
}
