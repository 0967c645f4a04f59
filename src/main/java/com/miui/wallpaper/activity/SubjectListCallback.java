/*
 * Handles the first subject-list response for HomeActivity. The response string is parsed into
 * subject groups. A non-empty list sets dataLoaded, starts the hand-over and prefetches images. A
 * null or empty result triggers the fallback request.
 */
package com.miui.wallpaper.activity;

import java.util.ArrayList;

import com.miui.wallpaper.download.cache.DownloadCallback;
import com.miui.wallpaper.network.json.WallpaperJsonParser;

class SubjectListCallback implements DownloadCallback {
    final HomeActivity homeActivity;

    SubjectListCallback(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public void onResult(long timestamp, String key, Object response, boolean isComplete) {
        // Once the splash is finishing, the response is dropped, so no screen opens and no second
        // request is made.
        if (homeActivity.isFinishing())   return;
        
        ArrayList subjects = WallpaperJsonParser.parseWallpaperSubjects((String)response);
        if (subjects != null && subjects.size() > 0) {
            homeActivity.dataLoaded = true;
            homeActivity.onDataLoaded();
            homeActivity.prefetchSubjectImages(subjects);
        }
        else
            homeActivity.loadSubjectsFallback();
    }
}
