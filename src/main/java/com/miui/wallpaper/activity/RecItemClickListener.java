/*
 * Opens the preview for a tapped thumbnail in a row's strip. After 500 ms it scrolls the strip to
 * the tapped child through a runnable posted on the strip itself.
 */
package com.miui.wallpaper.activity;

import android.view.View;

class RecItemClickListener implements View.OnClickListener {

    final RecommendImageAdapter adapter;
    final int position;

    RecItemClickListener(RecommendImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.owner.openPreview(adapter.items.get(position), adapter.owner.getPreviewIndex(adapter.mIndex, position), false);
        adapter.rowHolder.thumbScroller.postDelayed(new ScrollToPositionRunnable(this), 500);
    }

}
