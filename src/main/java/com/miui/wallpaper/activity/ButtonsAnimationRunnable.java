package com.miui.wallpaper.activity;

/**
 * Reveals the buttons one per run: like (LOVE), apply (APPLY), then share, the third step
 * (LOCKSCREEN). Once at the third step, further runs do nothing.
 */
class ButtonsAnimationRunnable implements Runnable {
    final WallpaperPreviewActivity activity;

    ButtonsAnimationRunnable(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.animationState == null) {
            activity.animationState = AnimationState.LOVE;
            activity.loveView.startAnimation(activity.pushUpAnimation);
        } else if (activity.animationState == AnimationState.LOVE) {
            activity.animationState = AnimationState.APPLY;
            activity.applyView.startAnimation(activity.pushUpAnimation);
        } else if (activity.animationState == AnimationState.APPLY) {
            activity.animationState = AnimationState.LOCKSCREEN;
            activity.shareView.startAnimation(activity.pushUpAnimation);
        }
    }
}
