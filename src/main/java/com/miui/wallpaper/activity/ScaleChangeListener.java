/*
 * Forwards slider movement to the wallpaper view's center position, passing both the progress and
 * the flag unchanged.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.view.SliderCallback;

class ScaleChangeListener
  implements SliderCallback
{
  final PreviewActivity activity;

  ScaleChangeListener(PreviewActivity paramPreviewActivity)
  {
    this.activity = paramPreviewActivity;
  }

  @Override
  public void onSlide(float paramFloat, boolean paramBoolean)
  {
    this.activity.wallpaperView.setCenterProgress(paramFloat, paramBoolean);
  }
}
