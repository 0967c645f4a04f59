package com.miui.wallpaper.activity;

import android.content.Intent;

import com.miui.wallpaper.database.LikePaperTable;

/**
 * Rewrites the liked list and broadcasts a reload, all under the owner's lock so the list cannot
 * change mid-save.
 */
class PreviewCacheBroadcastTask implements Runnable {
    final PreviewHolder holder;

    PreviewCacheBroadcastTask(PreviewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        synchronized (holder.owner.lock) {
            // Clearing first leaves the table holding exactly the current list.
            LikePaperTable.clearLikePapers(holder.owner.context);
            LikePaperTable.saveLikePapers(holder.owner.context, holder.owner.likePapers);
            Intent reloadIntent = new Intent("com.miui.wallpaper.PREVIEW_CACHE");
            reloadIntent.putExtra("preview_cache_type", 102);
            holder.owner.context.sendBroadcast(reloadIntent);
        }
    }
}
