/*
 * Callbacks for a keyed transfer's start, progress and end, each given a context plus byte counts
 * or outcome.
 */
package com.miui.wallpaper.net;

import android.content.Context;

public interface ProgressListener {

    public void onStart(Context context, String key, long downloaded, long total);

    public void onFinished(Context context, String key, String path, boolean success, boolean interrupted);

    public void onProgress(Context context, String key, long downloaded, long total);

}
