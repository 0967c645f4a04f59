/*
 * IntentService whose every intent asks WallpaperCache to fetch the 14 latest wallpaper entries,
 * with RequestResultCallback handling the response. It also holds the objects the callbacks share:
 * a listener that ignores load results and an UpdateHandler bound to the main looper, which
 * receives messages from RequestResultCallback and starts image loads.
 */
package com.miui.wallpaper.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.miui.bitmapfun.ImageLoadListener;
import com.miui.wallpaper.download.cache.WallpaperCache;

public class RequestLastestImagesService extends IntentService {

    private static final int REQUEST_IMAGE_COUNT = 14;

    ImageLoadListener imageCallback = new EmptyImageCallback(this);

    /**
     * onHandleIntent runs on the service's worker thread, while this handler runs its messages on
     * the main thread.
     */
    UpdateHandler handler = new UpdateHandler(this, Looper.getMainLooper());

    public RequestLastestImagesService() {
        super("RequestLastestDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        requestLatestImages();
    }

    private void requestLatestImages() {
        WallpaperCache.getInstance(this).fetchIfNotPending(System
                .currentTimeMillis(), REQUEST_IMAGE_COUNT,
                "http://market.example/thm/millionwp/subjectV2?time=%1$s&count=%2$d",
                true, new RequestResultCallback(this));
    }

}
