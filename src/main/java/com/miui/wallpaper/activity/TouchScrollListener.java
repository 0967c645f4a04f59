/*
 * On finger lift, snaps a recommend row's thumbnail strip to the child at the given position and
 * records the offset that results in the row's PreviewSetInfo.
 */
package com.miui.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchScrollListener implements View.OnTouchListener {

    final RecommendPage owner;
    final HomeViewHolder holder;
    final int position;
    final PreviewSetInfo info;

    TouchScrollListener(RecommendPage owner, HomeViewHolder holder, int position, PreviewSetInfo info) {
        this.owner = owner;
        this.holder = holder;
        this.position = position;
        this.info = info;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            holder.thumbScroller.scrollToChild(position);
            info.scrollX = holder.thumbScroller.getScrollX();
        }
        // Returning false leaves the event unconsumed, so the strip's own touch handling still
        // runs.
        return false;
    }

}
