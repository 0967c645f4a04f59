/*
 * Ignores every update. enqueueSave attaches it to file-save downloads, so the end of such a
 * download triggers nothing here.
 */
package com.miui.wallpaper.download.cache;

import java.util.Observable;
import java.util.Observer;

class PlaceholderObserver implements Observer {
    final WallpaperCache cache;

    PlaceholderObserver(WallpaperCache cache) {
        this.cache = cache;
    }

    @Override
    public void update (Observable observable, Object data) {
    }
}
