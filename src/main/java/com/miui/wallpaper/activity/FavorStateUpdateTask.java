/*
 * Reads the current wallpaper's stored row and records on the in-memory item whether that row is
 * checked. It then posts message 1 to the activity's handler, with arg1 set to 1 for checked and 0
 * otherwise.
 */
package com.miui.wallpaper.activity;

import android.os.Message;

import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.model.WallpaperItem;

class FavorStateUpdateTask implements Runnable {
    final PreviewActivity activity;

    FavorStateUpdateTask(PreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean checked = true;
        WallpaperItem item = WallPaperDao.getById(activity.currentWallpaper.getId());
        Message message = activity.mHandler.obtainMessage(1);
        // A missing row counts the same as a stored row that is not checked.
        if (item == null || !item.isChecked()) {
            checked = false;
        }
        message.arg1 = checked ? 1 : 0;
        // The item is updated before the message is sent, so the handler already sees the new
        // flag.
        activity.currentWallpaper.setChecked(message.arg1 == 1);
        activity.mHandler.sendMessage(message);
    }
}
