/*
 * Starts MorePaperActivity with no extras and checks its two tabs, All and Liked, against
 * StubServer. One favourite is stored beforehand through WallPaperDao so that the Liked tab has
 * exactly one row. Taps on both grids must open PreviewActivity with the origin value of their
 * tab, 100 for All and 102 for Liked. The server is started in the constructor, which JUnit runs
 * for each test method, and stopped after each test.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.model.WallpaperItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MorePaperActivityTest {
    private final StubServer server;

    /**
     * JUnit builds a new instance for every test, so each test gets its own server, pointed at by
     * the platform proxy.
     */
    public MorePaperActivityTest() throws Exception {
        server = StubServer.start();
        server.useProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startedDirectlyItShowsAllAndLikedThatLoadAndOpenThePreview() throws Exception {
        WallpaperItem liked = new WallpaperItem();
        liked.setId("w003");
        // Stored checked, as LikePageTest's like() does, so it counts as liked.
        liked.setChecked(true);
        WallPaperDao.insert(liked);
        final MorePaperActivity activity = Robolectric.buildActivity(MorePaperActivity.class).setup().get();

        // The activity builds two tabs, whose titles are checked in order.
        assertEquals(2, activity.fragmentInfos.size());
        assertEquals(activity.getString(R.string.all_paper_tile), ((TextView) activity.titleIndicator.getChildAt(0).findViewById(R.id.tab_title)).getText());
        assertEquals(activity.getString(R.string.like_paper_tile), ((TextView) activity.titleIndicator.getChildAt(1).findViewById(R.id.tab_title)).getText());

        final ListPage all = (ListPage) ((TabItem) activity.fragmentInfos.get(0)).fragment;
        // The All page is awaited until its first 40 items are in.
        MainScreenTestBase.waitFor(() -> all.wallpapers.size() == 40);
        GridView grid = all.listView.getRefreshableView();
        // Position 2 must open the preview at index 2 with origin 100.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(100, intent.getIntExtra("from", -1));
        assertEquals(2, intent.getIntExtra("index", -1));

        // Moves to the Liked tab without animation; its one row is then awaited.
        activity.viewPager.setCurrentItem(1, false);
        final LikePage like = (LikePage) ((TabItem) activity.fragmentInfos.get(1)).fragment;
        MainScreenTestBase.waitFor(() -> like.likedWallpapers.size() == 1);
        grid = like.listView.getRefreshableView();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        // 102 marks a preview opened from the Liked grid, and the Liked title must stay selected
        // after the tap.
        assertEquals(102, intent.getIntExtra("from", -1));
        assertTrue(activity.titleIndicator.getChildAt(1).isSelected());
    }
}
