/*
 * Runs on the looper it was given and turns each Intent message from RequestResultCallback into
 * image loads through ImageWorker. Every message clears the worker's pause flag and then requests
 * the thumb, home lock and home best URLs in turn; only the home lock load uses
 * HomeLockLoadCallback, so only a loaded lock image is saved as the home pager URL.
 */
package com.miui.wallpaper.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.bitmapfun.ImageWorker;

class UpdateHandler extends Handler {

    final RequestLastestImagesService service;

    public UpdateHandler(RequestLastestImagesService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Intent data = (Intent) msg.obj;
        if (data != null) {
            ImageWorker.getInstance(service).setPauseWork(false);
            String thumbUrl = data.getStringExtra("thumbUrl");
            // getStringExtra returns null for an extra the intent lacks, so thumb messages pass
            // null home URLs and the home message passes a null thumb URL to loadImage.
            ImageWorker.getInstance(service).loadImage(
                    8, thumbUrl, service.imageCallback);
            String homeLockUrl = data.getStringExtra("homeLockUrl");
            ImageWorker.getInstance(service).loadImage(
                    8, homeLockUrl,
                    new HomeLockLoadCallback(this, homeLockUrl));
            String homeBestUrl = data.getStringExtra("homeBestUrl");
            ImageWorker.getInstance(service).loadImage(
                    8, homeBestUrl, service.imageCallback);
        }
    }
}
