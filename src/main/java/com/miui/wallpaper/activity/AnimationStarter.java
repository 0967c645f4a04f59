/*
 * Runnable that, when run, makes the given ImageView visible and starts on it the Animation held
 * at the given index in the activity's gifAnimations list.
 */
package com.miui.wallpaper.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class AnimationStarter implements Runnable {
    final HomeActivity activity;

    final ImageView imageView;
    final int index;

    AnimationStarter(HomeActivity activity, ImageView imageView, int index) {
        this.activity = activity;
        this.imageView = imageView;
        this.index = index;
    }

    @Override
    public void run() {
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation((Animation) activity.gifAnimations.get(index));
    }
}
