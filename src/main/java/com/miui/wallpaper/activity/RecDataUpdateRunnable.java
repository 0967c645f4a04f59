/*
 * Turns a batch of wallpaper groups into rows of the recommend page. On a clear it empties
 * recItems, allWallpapers and groups together, so the three lists stay in step. It then caches the
 * first row's cover wallpaper and starts a background thread running PreviewCacheRunnable.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.model.WallpaperItem;

import java.util.ArrayList;

class RecDataUpdateRunnable implements Runnable {

    final RecommendPage owner;
    final boolean clear;
    final ArrayList items;

    RecDataUpdateRunnable(RecommendPage owner, boolean clear, ArrayList items) {
        this.owner = owner;
        this.clear = clear;
        this.items = items;
    }

    @Override
    public void run() {
        if (clear) {
            owner.recItems.clear();
            owner.allWallpapers.clear();
            owner.groups.clear();
        }
        // New rows get indexes after the existing ones, and a skipped group still uses up an
        // index: with 3 existing rows and a null group at i=0, the next row gets 4, not 3.
        int index = owner.recItems.size();
        for (int i = 0; i < items.size(); i++) {
            WallpaperGroup group = (WallpaperGroup) items.get(i);
            if (group == null)
                continue;
            ArrayList<WallpaperItem> list = group.items;
            if (list == null || list.size() == 0)
                continue;
            // The group's first item becomes the row's cover wallpaper.
            WallpaperItem wallpaper = list.get(0);
            PreviewSetInfo info = new PreviewSetInfo(owner, wallpaper, list, group.time);
            RecListItem row = new RecListItem(owner, info, index + i);
            owner.recItems.add(row);
            owner.groups.add(group);
            owner.allWallpapers.addAll(group.items);
        }
        // This is the first row overall, so after an append the cached wallpaper comes from an
        // older row, not from this batch.
        if (owner.recItems.size() > 0) {
            PreviewSetInfo firstInfo = (PreviewSetInfo) ((RecListItem) owner.recItems.get(0)).data;
            owner.cacheLatestWallpaper(firstInfo.wallpaper);
        }
        new Thread(new PreviewCacheRunnable(this), "Rec Page Update WallPapers Provider").start();
    }

}
