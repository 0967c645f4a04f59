/*
 * Shows the button whose push-up animation just ended, choosing it by the activity's
 * animationState, then posts the activity's animationRunnable to start the next step. Step
 * progress lives only in animationState, which is shared with the activity.
 */
package com.miui.wallpaper.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the button whose animation finished, then posts the next step.
 */
class ButtonsAnimationListener implements Animation.AnimationListener {
    final WallpaperPreviewActivity activity;

    ButtonsAnimationListener(WallpaperPreviewActivity activity) {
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
        if (activity.animationState == AnimationState.LOVE) {
            activity.loveView.setVisibility(View.VISIBLE);
        } else if (activity.animationState == AnimationState.APPLY) {
            activity.applyView.setVisibility(View.VISIBLE);
        } else if (activity.animationState == AnimationState.LOCKSCREEN) {
            // The third step, LOCKSCREEN, reveals the share button.
            activity.shareView.setVisibility(View.VISIBLE);
        }
        // Posted after every step, the last one included.
        activity.mHandler.post(activity.animationRunnable);
    }
}
