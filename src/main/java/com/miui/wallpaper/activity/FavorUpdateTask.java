/*
 * Writes one wallpaper's favorite flag to the database. A checked item is stamped with the current
 * time and written anew, replacing any row with the same id. An unchecked item only has its row
 * removed, if one exists.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.model.WallpaperItem;

class FavorUpdateTask implements Runnable {
    final PreviewActivity activity;
    final WallpaperItem info;

    FavorUpdateTask(PreviewActivity activity, WallpaperItem item) {
        super();
        this.activity = activity;
        info = item;
    }

    @Override
    public void run() {
        WallpaperItem item;
        if (info.isChecked()) {
            info.setDate(System.currentTimeMillis());
            item = WallPaperDao.getById(info.getId());
            // Deleting first means the insert writes a fresh row carrying the new date, and never
            // meets an existing row for this id.
            if (item != null) {
                WallPaperDao.delete(info.getId());
            }
            WallPaperDao.insert(info);
        } else {
            item = WallPaperDao.getById(info.getId());
            if (item != null) {
                WallPaperDao.delete(info.getId());
            }
        }
    }
}
