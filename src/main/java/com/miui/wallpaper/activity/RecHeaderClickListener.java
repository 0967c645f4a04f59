/*
 * When a row's header is tapped, opens the preview at that row's cover wallpaper, passing -1 as
 * the item index to getPreviewIndex and true as the last flag.
 */
package com.miui.wallpaper.activity;

import android.view.View;

class RecHeaderClickListener implements View.OnClickListener {

    final RecommendPage owner;
    final PreviewSetInfo info;
    final int position;

    RecHeaderClickListener(RecommendPage owner, PreviewSetInfo info, int position) {
        this.owner = owner;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.openPreview(info.wallpaper, owner.getPreviewIndex(position, -1), true);
    }

}
