/*
 * Drives the All tab (page 1) of MainActivity against StubServer, which is reached through the
 * platform proxy, and checks the tip line, pull-to-refresh, paging and taps on the grid. The
 * server logs each request for items, and lastItemsQuery reads the newest one's query string, so
 * paging is checked by its offset and len. The helpers of MainScreenTestBase run the main looper
 * while background loads get real time. The third test adds ImplicitBindShadow so that the
 * preview's bindService with an implicit intent is accepted.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.AllPaperTable;
import com.miui.wallpaper.model.WallpaperItem;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class ListPageTest extends MainScreenTestBase {

    /**
     * Starts the activity and blocks until the first page of 40 items is in the page's list.
     */
    ListPage startAndWait() throws Exception {
        start();
        final ListPage page = page(1);
        waitFor(() -> page.wallpapers.size() == 40);
        return page;
    }

    /**
     * Query of the latest request to the items path; with no request at all, get(-1) throws
     * IndexOutOfBoundsException.
     */
    String lastItemsQuery() {
        List<StubServer.Request> asked = server.requests("/thm/millionwp/items");
        return asked.get(asked.size() - 1).query;
    }

    @Test
    public void theGridShowsTheFirst40WithItsLoadingAndErrorTips() throws Exception {
        // a proxy that takes the requests and never answers, until it goes away
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // With the proxy port on a socket that accepts connections and never answers, the first
        // request hangs, so the page stays in its loading state until the socket is closed.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        start();
        final ListPage page = page(1);
        // 200 ms lets the request get under way while no answer can come, so the tip must still
        // read loading.
        settle(200);
        assertEquals(activity.getString(R.string.loading), page.tipView.getText().toString());
        assertEquals(View.VISIBLE, page.tipView.getVisibility());
        silent.close();
        // Closing the socket makes the hung request fail, which turns the tip into the error text,
        // still shown.
        waitFor(() -> page.tipView.getText().toString().equals(activity.getString(R.string.loading_error_tips)));
        assertEquals(View.VISIBLE, page.tipView.getVisibility());

        // Points the proxy back at the server so that the pull below succeeds.
        server.useProxy();
        pull(page.listView);
        waitFor(() -> page.wallpapers.size() == 40);
        // A refresh asks again from offset 0 for one page of 40, and a full page hides the tip.
        assertEquals("offset=0&len=40", lastItemsQuery());
        assertEquals(View.GONE, page.tipView.getVisibility());
        assertEquals(40, page.listView.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void pullingRefreshesAndTheEndLoadsTheNextPage() throws Exception {
        final ListPage page = startAndWait();
        pull(page.listView);
        // Both the toast and the end of refreshing are awaited; a pull that brings nothing beyond
        // what is shown is reported with no_new_data.
        waitFor(() -> ShadowToast.getLatestToast() != null && !page.listView.isRefreshing());
        assertEquals(activity.getString(R.string.no_new_data), ShadowToast.getTextOfLatestToast());
        // a failed pull keeps the grid and says so
        ShadowToast.reset();
        // ShadowToast was reset just before, so the wait below sees only the toast of the failing
        // pull.
        server.setFailing(true);
        pull(page.listView);
        waitFor(() -> ShadowToast.getLatestToast() != null && !page.listView.isRefreshing());
        assertEquals(activity.getString(R.string.net_error_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(40, page.wallpapers.size());
        server.setFailing(false);

        scrollToEnd(page.listView.getRefreshableView());
        // The next page brings 7 items, so 40 + 7 = 47; isLoadingMore must also clear so that the
        // footer is in its final state.
        waitFor(() -> page.wallpapers.size() == 47 && !page.isLoadingMore);
        // The second page starts at offset 40 with the same length.
        assertEquals("offset=40&len=40", lastItemsQuery());
        assertEquals(View.GONE, page.loadingView.getVisibility());
        // 7 came, fewer than 40: nothing more is asked
        int asked = server.requests("/thm/millionwp/items").size();
        // The 7 items were fewer than 40, so a further scroll to the end must add no request; the
        // count taken before is compared after 300 ms.
        scrollToEnd(page.listView.getRefreshableView());
        settle(300);
        assertEquals(asked, server.requests("/thm/millionwp/items").size());
    }

    @Test
    @Config(shadows = ImplicitBindShadow.class)
    public void tappingAWallpaperOpensThePreviewOnItAndPicturesLoadAfterIt() throws Exception {
        final ListPage page = startAndWait();
        // The preview's index points into AllPaperTable, so the stored copy is awaited, not just
        // the page's list.
        waitFor(() -> AllPaperTable.getAllPapers(activity).size() == 40);
        GridView grid = page.listView.getRefreshableView();
        // Position 5 is the sixth item, which the server names w006.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(100, intent.getIntExtra("from", -1));
        WallpaperItem shown = (WallpaperItem) AllPaperTable.getAllPapers(activity).get(intent.getIntExtra("index", -1));
        assertEquals("w006", shown.getId());

        // the preview comes to the front, then back returns to the grid
        controller.pause();
        // Builds the preview from the started intent while the main screen is only paused, then
        // stops the main screen, in the order a real launch takes.
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        controller.stop();
        settle(200);
        // Going back: the preview finishes and pauses, the main screen restarts and resumes, and
        // only then is the preview stopped and destroyed.
        preview.get().finish();
        preview.pause();
        controller.restart().start().resume();
        preview.stop().destroy();
        // a cell that was not loaded yet loads its picture
        String url = ((WallpaperItem) page.wallpapers.get(39)).getThumbnail();
        // Asking the adapter for position 39 binds that cell, which must start loading its
        // thumbnail into the ImageWorker cache.
        grid.getAdapter().getView(39, null, grid);
        waitFor(() -> ImageWorker.getInstance(activity).getCachedDrawable(url) != null);
    }
}
