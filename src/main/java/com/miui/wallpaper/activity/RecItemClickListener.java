package com.miui.wallpaper.activity;

import android.view.View;

import com.miui.wallpaper.model.WallpaperItem;

class RecItemClickListener implements View.OnClickListener {

    final RecommendImageAdapter holder;
    final int position;

    RecItemClickListener(RecommendImageAdapter _holder, int position) {
        holder = _holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // false marks a thumbnail tap; RecHeaderClickListener passes true.
        holder.owner.openPreview((WallpaperItem) holder.items.get(position), holder.owner.getPreviewIndex(holder.mIndex, position), false);
        // The strip centres on the tapped thumbnail 500 ms after the preview opens.
        holder.dataSource.thumbScroller.postDelayed(new ScrollToPositionRunnable(this), 500);
    }

}
