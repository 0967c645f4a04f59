/*
 * The field is fixed when the listener is built, while zoomed is read from the activity only when
 * the animation ends.
 */
package com.miui.wallpaper.activity;

import android.view.animation.Animation;

/**
 * Restores the preview after the zoom animation. leaveLockscreen and zoomed are read here when it
 * ends.
 */
class ZoomAnimationListener
  implements Animation.AnimationListener
{
  final PreviewActivity activity;
  final boolean leaveLockscreen;

  ZoomAnimationListener(PreviewActivity paramPreviewActivity, boolean paramBoolean)
  {
    this.activity = paramPreviewActivity;
    this.leaveLockscreen = paramBoolean;
  }

  @Override
  public void onAnimationStart(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationEnd(Animation paramAnimation)
  {
    if (this.leaveLockscreen)
    {
      // lockscreenMode is read before it is cleared on the next line. So the width is screenWidth
      // if the activity was still in lock-screen mode, otherwise doubleScreenWidth. Reversing the
      // two calls would always pick doubleScreenWidth.
      this.activity.wallpaperView.setBitmapSize(this.activity.lockscreenMode ? this.activity.screenWidth : this.activity.doubleScreenWidth, this.activity.screenHeight);
      this.activity.setLockscreenMode(false);
    }
    this.activity.setOperatorVisible(true);
    // A zoomed view is re-centered with animation and keeps the slider hidden. Resetting zoomed
    // means the next animation end shows the slider.
    if (this.activity.zoomed)
    {
      this.activity.wallpaperView.setCenteredAnimated(true);
      this.activity.setSliderVisible(false);
      this.activity.wallpaperView.invalidate();
      this.activity.zoomed = false;
      return;
    }
    // Without a pending zoom, the slider is simply shown again.
    this.activity.setSliderVisible(true);
  }
}
