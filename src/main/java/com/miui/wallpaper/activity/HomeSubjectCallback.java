/*
 * Download callback that parses the response string as wallpaper subject groups and reports the
 * outcome to the home activity. A non-empty result marks the activity loaded, hands the first
 * group to AppPrefs, signals that data loaded, and then prefetches the groups' images. A null or
 * empty result shows the network error instead.
 */
package com.miui.wallpaper.activity;

import com.miui.wallpaper.model.WallpaperGroup;
import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;
import com.miui.wallpaper.util.AppPrefs;

import java.util.ArrayList;

class HomeSubjectCallback implements DownloadCallback {

    final HomeActivity activity;

    HomeSubjectCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(long uniqueRequestId, String url, Object response, boolean fromInternet) {
        String jsonString = (String) response;
        ArrayList<WallpaperGroup> groups = WallpaperJsonParser.parseWallpaperSubjects(jsonString);
        if (groups != null && groups.size() > 0) {
            activity.dataLoaded = true;
            // Only the first group goes to saveRequestUrlsHash, so the saved value depends on that
            // group alone.
            AppPrefs.saveRequestUrlsHash(groups.get(0), activity);
            activity.onDataLoaded();
            activity.prefetchSubjectImages(groups);
        } else {
            activity.showNetError();
        }
    }

}
