/*
 * Forwards each slider move to wallpaperView, with the ratio and whether the drag ended, so the
 * current picture pans along with the slider.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.view.SliderCallback;

/**
 * Pans the current picture as the slider moves.
 */
class PreviewSliderListener implements SliderCallback {
    final WallpaperPreviewActivity activity;

    PreviewSliderListener(WallpaperPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(float ratio, boolean isEnd) {
        activity.wallpaperView.setCenterProgress(ratio, isEnd);
    }
}
