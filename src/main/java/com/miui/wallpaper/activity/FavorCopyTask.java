/*
 * Copies the file at a given path into a "favors" folder under the app's disk cache and keeps the
 * source file's name. It runs as a Runnable and reports nothing back.
 */
package com.miui.wallpaper.activity;

import java.io.File;
import java.io.IOException;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.wallpaper.util.FileUtils;

class FavorCopyTask implements Runnable {
    final PreviewActivity activity;
    final String path;

    FavorCopyTask(PreviewActivity activity, String path) {
        super();
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        File dir = FileCacheUtil.getDiskCacheDir(activity, "favors");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File src = new File(this.path);
        // The destination is named after the source file alone, so two sources with the same file
        // name map to the same favors entry.
        File dst = new File(dir, src.getName());
        try {
            FileUtils.copyFile(src, dst);
        } catch (IOException exception) {
        }
    }
}
