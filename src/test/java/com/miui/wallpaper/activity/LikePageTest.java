/*
 * Checks the Liked tab of the main screen. Favourites are written straight into the wallpaper
 * table through WallPaperDao, and the tab must list them newest first. A tap must open
 * PreviewActivity on the matching row of LikePaperTable. A favourite added while the activity is
 * stopped must appear once it restarts. like() seeds the table, and showLiked() starts the
 * activity through MainScreenTestBase and moves the pager to the third tab; loads that run off the
 * main thread are awaited with waitFor.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.miui.wallpaper.database.LikePaperTable;
import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.model.WallpaperItem;

import org.junit.Test;

public class LikePageTest extends MainScreenTestBase {

    /**
     * Stores a checked item whose date sets its place in the list; the first test expects the
     * larger date, 3000 for w009, ahead of 2000 for w002.
     */
    static void like(String id, long date) {
        WallpaperItem item = new WallpaperItem();
        item.setId(id);
        item.setDate(date);
        item.setChecked(true);
        WallPaperDao.insert(item);
    }

    LikePage showLiked() {
        start();
        // Without animation the pager is at rest on tab 2 at once, so page(2) is the Liked page
        // that is showing.
        activity.viewPager.setCurrentItem(2, false);
        return page(2);
    }

    @Test
    public void favouritesShowNewestFirstAndOpenThePreview() throws Exception {
        like("w002", 2000L);
        like("w009", 3000L);
        final LikePage page = showLiked();
        // The page fills its list in the background, so the size is polled while the main looper
        // runs.
        waitFor(() -> page.likedWallpapers.size() == 2);
        assertEquals("w009", ((WallpaperItem) page.likedWallpapers.get(0)).getId());
        // The preview's index points into LikePaperTable, which is filled apart from the page's
        // list, so the table is awaited too before it is read back.
        waitFor(() -> LikePaperTable.getAllLikePapers(activity).size() == 2);

        GridView grid = page.listView.getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        // In the newest-first grid, position 1 is the older favourite; the row the intent's index
        // names must be w002.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The Liked grid opens the preview with origin 102, where the All grid uses 100.
        assertEquals(102, intent.getIntExtra("from", -1));
        WallpaperItem shown = (WallpaperItem) LikePaperTable.getAllLikePapers(activity).get(intent.getIntExtra("index", -1));
        assertEquals("w002", shown.getId());
    }

    @Test
    public void aWallpaperLikedInThePreviewShowsOnReturn() throws Exception {
        final LikePage page = showLiked();
        settle(100);
        // Nothing was liked before the start, so after settling the list must be empty.
        assertEquals(0, page.likedWallpapers.size());
        // the preview is in front while the wallpaper is liked
        controller.pause().stop();
        like("w005", 5000L);
        // Runs onRestart, onStart and onResume in that order; the liked page is expected to reload
        // on this path, which is the only way w005 can reach it.
        controller.restart().start().resume();
        waitFor(() -> page.likedWallpapers.size() == 1);
        assertEquals(1, page.listView.getRefreshableView().getAdapter().getCount());
    }
}
