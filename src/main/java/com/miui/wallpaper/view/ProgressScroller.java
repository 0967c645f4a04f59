package com.miui.wallpaper.view;

/**
 * Slides a part's picture sideways, for WallpaperPart.animateTo.
 */
class ProgressScroller extends MoveAnimator {
    final WallpaperPart part;

    ProgressScroller(WallpaperPart part) {
        this.part = part;
    }

    @Override
    public void onMove(int delta) {
        part.shiftBy(delta);
    }
}
