package com.miui.wallpaper.view;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Lets a part's loading spinner redraw and schedule its frames through the view that owns it.
 */
class SpinnerCallback implements Drawable.Callback {
    final WallpaperPart part;

    SpinnerCallback(WallpaperPart part) {
        this.part = part;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        part.owner.invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        part.owner.postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        part.owner.removeCallbacks(what);
    }
}
