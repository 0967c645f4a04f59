package com.miui.wallpaper.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns touches on the preview into page moves: a drag moves the pages with the finger (lifting
 * settles them, see PreviewActivity.onTouchEvent), a double tap zooms the picture to fit and
 * back, a single tap shows or hides the info mask.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final PreviewActivity activity;

    GestureListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the last position minus the new one, so the pages move the other way.
        activity.wallpaperView.shiftVisible((int) -distanceX);
        return true;
    }

    /**
     * Also called with no event by the lock-screen button, to leave the zoom first.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        boolean zoom = !activity.wallpaperView.isCentered();
        activity.wallpaperView.setCenteredAnimated(zoom);
        activity.setSliderVisible(!zoom);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.dismissInfo(true);
        return true;
    }
}
