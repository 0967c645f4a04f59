package com.miui.wallpaper.view;

/**
 * Posted by startCenterScroll: looks at the strip every scrollDelay ms until it stops moving, then
 * centres the chosen child and tells the listener where the strip stopped.
 */
class CenterScrollTask implements Runnable {

    final CenterLockHorizontalScrollview view;

    CenterScrollTask(CenterLockHorizontalScrollview view) {
        this.view = view;
    }

    @Override
    public void run() {
        int scrollX = view.getScrollX();
        if (scrollX != view.lastScrollX) {
            // still moving
            view.lastScrollX = scrollX;
            view.postDelayed(this, view.scrollDelay);
            return;
        }
        view.scrollToChild(view.index);
        if (view.scrollListener != null) {
            view.scrollListener.onScrollStopped();
            if (scrollX <= 0) {
                view.scrollListener.onReachedLeft();
            } else if (scrollX + view.getWidth() >= view.totalChildWidth) {
                view.scrollListener.onReachedRight();
            }
        }
    }
}
