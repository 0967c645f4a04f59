package com.miui.wallpaper.view;

import android.os.Handler;
import android.os.Message;

/**
 * Moves an animator by distance in steps equal parts, one part every delay ms, on the thread that
 * scheduled it. The parts add up to distance exactly.
 */
class MoveHandler extends Handler {
    final MoveAnimator animator;
    final int distance;
    final int steps;
    final int delay;
    private int done;

    MoveHandler(MoveAnimator animator, int distance, int steps, int delay) {
        this.animator = animator;
        this.distance = distance;
        this.steps = steps;
        this.delay = delay;
    }

    @Override
    public void handleMessage(Message msg) {
        int moved = distance * done / steps;
        done++;
        animator.onMove(distance * done / steps - moved);
        // onStep hears how many steps are left, 0 after the last one.
        animator.onStep(steps - done);
        if (done < steps) {
            sendEmptyMessageDelayed(0, delay);
        }
    }
}
