/*
 * Subclasses supply onMove. start hands the distance, 10 and 5 to a new MoveHandler and sends it
 * message 0.
 */
package com.miui.wallpaper.view;

public abstract class MoveAnimator {
    public abstract void onMove(int delta);
    public void onStep(int stepsLeft) {
    }
    public void start(int distance) {
        scheduleMove(distance, 10, 5);
    }
    public void scheduleMove(int distance, int steps, int delay) {
        new MoveHandler(this, distance, steps, delay).sendEmptyMessage(0);
    }
}
