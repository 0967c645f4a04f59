package com.miui.wallpaper.view;

/**
 * Zooms for WallpaperView.setCenteredAnimated: a positive move narrows the visible band towards
 * the centred picture, a negative one widens it back to full height; at the end the view takes
 * the new state.
 */
class CenterScroller extends MoveAnimator {
    final WallpaperView owner;

    CenterScroller(WallpaperView owner) {
        this.owner = owner;
    }

    @Override
    public void onMove(int i) {
        owner.visibleRect.top += i;
        owner.visibleRect.bottom -= i;
        owner.invalidate();
    }

    @Override
    public void onStep(int i) {
        if (i == 0) {
            owner.setCentered(!owner.centered);
            owner.resetParts();
            owner.invalidate();
        }
    }
}
