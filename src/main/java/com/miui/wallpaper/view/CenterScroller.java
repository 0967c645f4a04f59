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
    public void onMove(int delta) {
        owner.visibleRect.top += delta;
        owner.visibleRect.bottom -= delta;
        owner.invalidate();
    }

    @Override
    public void onStep(int stepsLeft) {
        if (stepsLeft == 0) {
            owner.setCentered(!owner.centered);
            owner.resetParts();
            owner.invalidate();
        }
    }
}
