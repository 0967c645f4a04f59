/*
 * Runs after RecItemClickListener's 500 ms delay and scrolls the adapter's row strip to the tapped
 * child. The adapter's rowHolder is read when this runs, not when the click happened.
 */
package com.miui.wallpaper.activity;

class ScrollToPositionRunnable implements Runnable {

    final RecItemClickListener clickListener;

    ScrollToPositionRunnable(RecItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.rowHolder.thumbScroller.scrollToChild(clickListener.position);
    }

}
