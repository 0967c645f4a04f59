/*
 * Advances the preview activity's hint sequence by one stage each time it runs: from no state to
 * LOVE, then APPLY, then LOCKSCREEN. Each step starts the activity's shared push-up animation on
 * the text view of the stage just entered. The activity's animationState field holds the only
 * state, and it is changed in place.
 */
package com.miui.wallpaper.activity;

class AnimationCycleTask implements Runnable {
    final PreviewActivity activity;

    AnimationCycleTask (PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each run advances to the next hint and animates its text.
        if (activity.animationState == null) {
            activity.animationState = AnimationState.LOVE;
            activity.loveText.startAnimation(activity.pushUpAnimation);
        } else if (activity.animationState == AnimationState.LOVE) {
            activity.animationState = AnimationState.APPLY;
            activity.applyText.startAnimation(activity.pushUpAnimation);
        } else if (activity.animationState == AnimationState.APPLY) {
            activity.animationState = AnimationState.LOCKSCREEN;
            activity.lockscreenText.startAnimation(activity.pushUpAnimation);
        } else if (activity.animationState == AnimationState.LOCKSCREEN) {
        }
    }
}
