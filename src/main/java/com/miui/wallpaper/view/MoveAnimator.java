package com.miui.wallpaper.view;

/**
 * Subclasses implement onMove. onStep does nothing unless overridden.
 */
public abstract class MoveAnimator {
    public abstract void onMove(int i);
    public void onStep(int i) {
    }
    public void start(int i) {
        // Uses 10 and 5, the reverse of the 5 and 10 passed by setCenteredAnimated.
        scheduleMove(i, 10, 5);
    }
    public void scheduleMove(int i, int j, int k) {
        new MoveHandler(this, i, j, k).sendEmptyMessage(0);
    }
}
