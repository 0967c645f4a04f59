/*
 * Applies a batch of parsed wallpapers to the list page, either replacing the list or appending to
 * it. It then refreshes the list view and starts a background thread running ListCacheRunnable.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperItem;

import java.util.List;

class PageUpdateRunnable implements Runnable {

    final ListPage owner;
    final boolean clear;
    final List items;

    PageUpdateRunnable(ListPage owner, boolean clear, List items) {
        this.owner = owner;
        this.clear = clear;
        this.items = items;
    }

    @Override
    public void run() {
        if (clear) {
            owner.wallpapers.clear();
        }
        for (WallpaperItem item : (List<WallpaperItem>) items) {
            owner.wallpapers.add(item);
        }
        // A replace installs a fresh AllImageAdapter instead of notifying the old one; an append
        // only notifies.
        if (clear) {
            owner.adapter = new AllImageAdapter(owner, owner.activity);
            owner.listView.setAdapter(owner.adapter);
        } else {
            owner.adapter.notifyDataSetChanged();
        }
        // The static wallpaperCount is shared by all ListPage instances and is set to the full
        // list size after each update.
        ListPage.wallpaperCount = owner.wallpapers.size();
        owner.listView.onRefreshComplete();
        new Thread(new ListCacheRunnable(this), "All Page Update WallPapers Provider").start();
    }

}
