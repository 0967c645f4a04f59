package com.miui.wallpaper.net;

import android.content.Context;

public interface ProgressListener {

    public void onProgress(Context context, String url, long updateTime, long totalSpace);

    public void onFinished(Context context, String url, String resultPath, boolean alreadyExist, boolean hasStore);

    public void onFailed(Context context, String url, long checksum, long responeCode);

}
