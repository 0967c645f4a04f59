/*
 * Accepts download events and registers or removes progress listeners for them.
 */
package com.miui.wallpaper.net;

public interface RequestDispatcher {

    public void submit(DownloadEvent event);

    public void removeListener(ProgressListener progressListener);

    public void addListener(ProgressListener progressListener);
}
