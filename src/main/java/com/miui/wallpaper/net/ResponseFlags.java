package com.miui.wallpaper.net;

/**
 * Handed to openStream, which leaves it as it is; resumable (false) is then passed to
 * openOutputStream.
 */
class ResponseFlags {
    boolean resumable = false;
}
