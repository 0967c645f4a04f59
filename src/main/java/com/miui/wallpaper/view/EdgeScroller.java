package com.miui.wallpaper.view;

/**
 * Finishes a swipe for WallpaperView.settleScroll: moves the pages the rest of the way, then
 * tells the listener which page is shown and puts the parts back in place.
 */
class EdgeScroller extends MoveAnimator {
    final WallpaperView owner;

    EdgeScroller(WallpaperView owner) {
        this.owner = owner;
    }

    @Override
    public void onMove(int delta) {
        owner.shiftVisible(delta);
    }

    @Override
    public void onStep(int stepsLeft) {
        if (stepsLeft > 0) {
            return;
        }
        // A whole width to the right shows the left (previous) page, to the left the right one.
        int left = owner.visibleRect.left;
        int width = owner.visibleRect.width();
        owner.resetParts();
        if (owner.listener == null) {
            return;
        }
        if (left >= width) {
            owner.listener.onSwipePrevious();
        } else if (left <= -width) {
            owner.listener.onSwipeNext();
        } else {
            owner.listener.onSwipeCancelled();
        }
    }
}
