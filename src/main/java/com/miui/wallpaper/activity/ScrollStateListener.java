/*
 * Listener attached to a recommend row's thumbnail strip that ties the strip's scroll callbacks to
 * the PreviewSetInfo of the row it was built for.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.view.ScrollListener;

/**
 * Every scroll event writes the strip's current scrollX to info.scrollX, so info always holds
 * the last offset seen.
 */
class ScrollStateListener implements ScrollListener {

    final RecommendPage owner;
    final PreviewSetInfo info;
    final HomeViewHolder holder;

    ScrollStateListener(RecommendPage owner, PreviewSetInfo info, HomeViewHolder holder) {
        this.owner = owner;
        this.info = info;
        this.holder = holder;
    }

    @Override
    public void onReachedLeft() {
        // Each edge callback records the offset too, not only the stop callback.
        info.scrollX = holder.thumbScroller.getScrollX();
    }

    @Override
    public void onReachedRight() {
        info.scrollX = holder.thumbScroller.getScrollX();
    }

    @Override
    public void onScrollStopped() {
        info.scrollX = holder.thumbScroller.getScrollX();
    }

    @Override
    public void onScrollStarted() {
        // The start also records the offset, taken before the move; the stop callback later
        // overwrites it with where the strip came to rest.
        info.scrollX = holder.thumbScroller.getScrollX();
    }

}
