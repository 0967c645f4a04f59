package com.miui.wallpaper.net;

/**
 * Filled by openStream; resumable is then passed to openOutputStream.
 */
class ResponseFlags {
    boolean resumable = false;
}
