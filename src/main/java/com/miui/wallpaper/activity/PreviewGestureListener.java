package com.miui.wallpaper.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on WallpaperPreviewActivity into page moves: a drag moves the pages with the
 * finger, a double tap zooms the picture to fit and back, a single tap shows or hides the details
 * mask.
 */
class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WallpaperPreviewActivity activity;

    PreviewGestureListener(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        activity.wallpaperView.shiftVisible((int) -distanceX);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean zoom = !activity.wallpaperView.isCentered();
        activity.wallpaperView.setCenteredAnimated(zoom);
        activity.setSliderVisible(!zoom);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The controls come back when the mask is shown, and go when it is not.
        activity.setControlsVisible(activity.maskView.getVisibility() == View.VISIBLE);
        return true;
    }
}
