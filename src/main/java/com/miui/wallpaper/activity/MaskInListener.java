/*
 * Listens to the details mask's slide-in. Only the end callback acts, making maskView visible;
 * start and repeat do nothing.
 */
package com.miui.wallpaper.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the details mask once it has slid in.
 */
class MaskInListener implements Animation.AnimationListener {
    final WallpaperPreviewActivity activity;

    MaskInListener(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This is set at the end, so the mask counts as shown only once it is fully in.
        // PreviewGestureListener reads this visibility on a tap.
        activity.maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
