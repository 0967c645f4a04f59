/*
 * Holding dataLock keeps the clear, the save and the broadcast together against other code that
 * locks the same object. So allWallpapers is not changed by that code mid-save. The broadcast tags
 * its type with 101 in the preview_cache_type extra.
 */
package com.miui.wallpaper.activity;

import android.content.Intent;

import com.miui.wallpaper.database.RecPaperTable;

/**
 * Rewrites the cached recommendation table from owner.allWallpapers, then broadcasts the cache update.
 */
class PreviewCacheRunnable
  implements Runnable
{
  final RecDataUpdateRunnable updateRunnable;

  PreviewCacheRunnable(RecDataUpdateRunnable paramRecDataUpdateRunnable)
  {
    this.updateRunnable = paramRecDataUpdateRunnable;
  }

  @Override
  public void run()
  {
    synchronized (this.updateRunnable.owner.dataLock)
    {
      RecPaperTable.clearRecPapers(this.updateRunnable.owner.activity);
      RecPaperTable.saveRecPapers(this.updateRunnable.owner.activity, this.updateRunnable.owner.allWallpapers);
      Intent localIntent = new Intent("com.miui.wallpaper.PREVIEW_CACHE");
      localIntent.putExtra("preview_cache_type", 101);
      this.updateRunnable.owner.activity.sendBroadcast(localIntent);
    }
  }
}
