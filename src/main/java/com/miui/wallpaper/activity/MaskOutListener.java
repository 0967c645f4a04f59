package com.miui.wallpaper.activity;

import android.view.animation.Animation;

/**
 * Once the details mask has slid out: back to the desktop preview, the controls shown again, and
 * the zoom that hiding the details undid restored.
 */
class MaskOutListener implements Animation.AnimationListener {
    final WallpaperPreviewActivity activity;

    MaskOutListener(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Also sets the desktop picture size.
        activity.setLockScreenMode(false);
        activity.setOperatorVisible(true);
        // wasZoomed is a one-shot request and is reset once applied.
        if (activity.wasZoomed) {
            activity.wallpaperView.setCenteredAnimated(true);
            activity.setSliderVisible(false);
            activity.wallpaperView.invalidate();
            activity.wasZoomed = false;
            return;
        }
        activity.setSliderVisible(true);
    }
}
