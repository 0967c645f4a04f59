/*
 * After the state animation ends, reveals the label matching the activity's animationState. LOVE,
 * APPLY and LOCKSCREEN each have a label. Then it posts pushUpRunnable to the activity's handler,
 * which happens in every state. Any other state posts the runnable without showing a label.
 * Posting rather than running directly lets it run after this callback returns.
 */
package com.miui.wallpaper.activity;

import android.view.View;
import android.view.animation.Animation;

class StateAnimationListener
  implements Animation.AnimationListener
{
  final PreviewActivity activity;

  StateAnimationListener(PreviewActivity paramPreviewActivity)
  {
    this.activity = paramPreviewActivity;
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
    // Each branch shows one label and returns, so at most one label is made visible per animation.
    if (this.activity.animationState == AnimationState.LOVE)
    {
      this.activity.loveText.setVisibility(View.VISIBLE);
      this.activity.mHandler.post(this.activity.pushUpRunnable);
      return;
    }
    if (this.activity.animationState == AnimationState.APPLY)
    {
      this.activity.applyText.setVisibility(View.VISIBLE);
      this.activity.mHandler.post(this.activity.pushUpRunnable);
      return;
    }
    if (this.activity.animationState == AnimationState.LOCKSCREEN)
    {
      this.activity.lockscreenText.setVisibility(View.VISIBLE);
      this.activity.mHandler.post(this.activity.pushUpRunnable);
      return;
    }
    this.activity.mHandler.post(this.activity.pushUpRunnable);
  }
}
