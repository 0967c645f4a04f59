package com.miui.wallpaper.activity;

import java.util.List;

/**
 * Puts the liked wallpapers, newest first, into the liked page on the main thread, then has
 * PreviewCacheBroadcastTask save the same list for the preview.
 */
class PreviewHolder implements Runnable {

    final LikePage owner;
    final List items;

    PreviewHolder(LikePage owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        owner.likedWallpapers.clear();
        owner.likedWallpapers.addAll(items);
        owner.adapter.notifyDataSetChanged();
        synchronized (owner.lock) {
            owner.likePapers.clear();
            owner.likePapers.addAll(items);
        }
        new Thread(new PreviewCacheBroadcastTask(this), "Like Page Update WallPapers Provider").start();
    }
}
