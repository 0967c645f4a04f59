/*
 * Listens to the preview fade-in and makes previewMask visible only once the animation has
 * finished.
 */
package com.miui.wallpaper.activity;

import android.view.View;
import android.view.animation.Animation;

class FadeInAnimationListener
  implements Animation.AnimationListener
{
  final PreviewActivity activity;

  FadeInAnimationListener(PreviewActivity paramPreviewActivity)
  {
    this.activity = paramPreviewActivity;
  }

  @Override
  public void onAnimationStart(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationEnd(Animation paramAnimation)
  {
    // Start and repeat are ignored; only the end changes the UI.
    this.activity.previewMask.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAnimationRepeat(Animation paramAnimation)
  {
  }
}
