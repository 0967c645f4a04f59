/*
 * Handles the user's pick in the apply dialog. It first restores the preview controls, then hands
 * the current wallpaper to the matching PreviewActivity apply method. The picked button id selects
 * desktop, lock screen or both. Any other id only restores the controls.
 */
package com.miui.wallpaper.activity;

import android.view.View;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.dialog.OnApplyListener;

class ApplyChoiceListener
  implements OnApplyListener
{
  final PreviewActivity activity;

  ApplyChoiceListener(PreviewActivity paramPreviewActivity)
  {
    this.activity = paramPreviewActivity;
  }

  @Override
  public void onApplied(int paramInt)
  {
    // The slider is shown again only when the wallpaper is off center.
    if (!this.activity.wallpaperView.isCentered())
      this.activity.horizontalSlider.setVisibility(View.VISIBLE);
    this.activity.operationBar.startAnimation(this.activity.dialogEnterAnimation);
    if (paramInt == R.id.apply_to_desk)
    {
      this.activity.applyWallpaper(this.activity.currentWallpaper, false);
      return;
    }
    if (paramInt == R.id.apply_to_lock)
    {
      this.activity.applyLockWallpaper(this.activity.currentWallpaper);
      return;
    }
    if (paramInt == R.id.apply_to_both)
    {
      // The both case uses the desktop path with its second argument set to true.
      this.activity.applyWallpaper(this.activity.currentWallpaper, true);
      return;
    }
  }
}
