/*
 * Keeps three static in-memory lists of wallpaper rows, one per table, and refills them from the
 * database either on a broadcast, on a new thread, or from getPreviewList when a list is empty.
 * The broadcast extra "preview_cache_type" picks the work: 100, 101 and 102 reload the matching
 * list, and 103 removes the entry named by "lru_entry_key" from the ImageWorker LRU cache. A
 * reload swaps a list's contents under that list's monitor only when the table read returns rows,
 * so a null or empty result keeps the old contents. getPreviewList hands out the shared list
 * object itself.
 */
package com.miui.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.bitmapfun.ImageWorker;
import com.miui.wallpaper.database.AllPaperTable;
import com.miui.wallpaper.database.LikePaperTable;
import com.miui.wallpaper.database.RecPaperTable;
import com.miui.wallpaper.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PreviewCacheReceiver extends BroadcastReceiver {

    private static final String TAG = PreviewCacheReceiver.class.getSimpleName();

    /**
     * Shared cached lists: 100 fills allPapersCache, 101 recPapersCache, 102 likePapersCache; each
     * is guarded by its own monitor.
     */
    private static List allPapersCache = new ArrayList();

    private static List recPapersCache = new ArrayList();

    private static List likePapersCache = new ArrayList();

    public PreviewCacheReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        int cacheType = intent.getIntExtra("preview_cache_type", -1);
        PreviewCacheUpdateTask task = new PreviewCacheUpdateTask(this, cacheType, context, intent);
        // One new thread per broadcast, so database reads never run on the receiver's thread.
        new Thread(task, "Pre Update Cache Thread->" + cacheType).start();
    }

    static void updatePreviewCache(int cacheType, Context context, Intent intent) {
        Logger.debug(TAG, "Update Preview Cache-->" + cacheType);
        // Types outside 100 to 103, such as the -1 used when the extra is missing, match no case
        // and do nothing.
        switch (cacheType) {
            case 100:
                List allPapers = AllPaperTable.getAllPapers(context);
                if (allPapers != null && allPapers.size() > 0) {
                    synchronized (allPapersCache) {
                        allPapersCache.clear();
                        allPapersCache.addAll(allPapers);
                    }
                }
                break;
            case 101:
                List recPapers = RecPaperTable.getAllRecPapers(context);
                if (recPapers != null && recPapers.size() > 0) {
                    synchronized (recPapersCache) {
                        recPapersCache.clear();
                        recPapersCache.addAll(recPapers);
                    }
                }
                break;
            case 102:
                List likePapers = LikePaperTable.getAllLikePapers(context);
                if (likePapers != null && likePapers.size() > 0) {
                    synchronized (likePapersCache) {
                        likePapersCache.clear();
                        likePapersCache.addAll(likePapers);
                    }
                }
                break;
            case 103:
                // getPreviewList passes a null intent, and a 103 request without an intent is
                // skipped here.
                if (intent != null) {
                    String key = intent.getStringExtra("lru_entry_key");
                    ImageWorker.getInstance(context).removeFromLruCache(key);
                    Logger.debug(TAG, "Update Preview Process Lru Cache-->" + key);
                }
                break;
        }
    }

    public static List getPreviewList(int type, Context context) {
        List list = null;
        // Any type other than 100, 101 or 102 leaves list null, so the caller gets null.
        switch (type) {
            case 100:
                // An empty list is reloaded synchronously on the caller's thread with no intent;
                // if the table is still empty, the same empty list is returned.
                if (allPapersCache.size() <= 0) {
                    updatePreviewCache(type, context, null);
                }
                list = allPapersCache;
                break;
            case 101:
                if (recPapersCache.size() <= 0) {
                    updatePreviewCache(type, context, null);
                }
                list = recPapersCache;
                break;
            case 102:
                if (likePapersCache.size() <= 0) {
                    updatePreviewCache(type, context, null);
                }
                list = likePapersCache;
                break;
        }
        return list;
    }
}
