/*
 * Robolectric tests of the recommend page on the main screen, run against a stub feed server that
 * the base class sets up and that tests may replace. startAndWait starts the screen, takes page 0
 * and polls until its rows and list adapter are in place, so every test begins from a loaded page.
 * The tests then drive the page through requests, cached reloads, pull-to-refresh, paging at the
 * end of the list and taps on row pictures, checking server requests, toasts and the intents the
 * page starts. row and assertPreview build a row view on demand and check the preview intent a tap
 * starts.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.RecPaperTable;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.AppPrefs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class RecommendPageTest extends MainScreenTestBase {

    /**
     * Waits for both the exact row count and a non-null adapter, since the tests call getView on
     * the adapter right after this returns.
     */
    RecommendPage startAndWait(int rows) throws Exception {
        start();
        final RecommendPage page = page(0);
        waitFor(() -> page.recItems.size() == rows && page.recListAdapter != null);
        return page;
    }

    @Test
    public void rowsComeFromTheFeedAndTheCachedCopyFirst() throws Exception {
        RecommendPage page = startAndWait(4);
        // Drops everything up to the last '&', so only the trailing count parameter of the first
        // feed request is compared.
        assertEquals("count=14", server.requests("/thm/millionwp/subjectV2").get(0).query.replaceAll(".*&", ""));
        // a row: the subject's date and a strip with the subject's other wallpapers
        HomeViewHolder row = (HomeViewHolder) page.recListAdapter.getView(0, null, page.listView.getRefreshableView()).getTag();
        // Uses the default time zone, as the label does, so the expected month follows the test
        // machine; MONTH is zero-based, so a value of 5 gives "6月".
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(1717632000000L);
        assertEquals((date.get(Calendar.MONTH) + 1) + "月", row.monthLabel.getText().toString());
        // The scroller's first child holds the thumbnails, so its child count is the number of
        // other wallpapers shown for the subject.
        assertEquals(3, ((ViewGroup) row.thumbScroller.getChildAt(0)).getChildCount());
        // the newest subject's lock-screen picture becomes the splash picture once fetched
        waitFor(() -> AppPrefs.getHomePagerUrl(activity).endsWith("/wp/w001-lock.jpg"));
        // Tears the screen down fully so the next start is a fresh activity that must read the
        // stored feed.
        controller.pause().stop().destroy();

        // the network fails now: the next screen shows the cached feed and says nothing
        server.setFailing(true);
        // Counts earlier requests so the wait below sees one made by the second start, not the
        // first.
        int asked = server.requests("/thm/millionwp/subjectV2").size();
        page = startAndWait(4);
        waitFor(() -> server.requests("/thm/millionwp/subjectV2").size() > asked);
        // Gives the failed request time to post a toast if the page were going to show one.
        settle(300);
        assertEquals("w001", ((PreviewSetInfo) ((RecListItem) page.recItems.get(0)).data).wallpaper.getId());
        assertNull(ShadowToast.getLatestToast());

        // the background refresh's broadcast has the page ask for the feed again
        final int before = server.requests("/thm/millionwp/subjectV2").size();
        activity.sendBroadcast(new Intent("com.miui.wallpaper.intent.action.DATA_UPDATA"));
        waitFor(() -> server.requests("/thm/millionwp/subjectV2").size() > before);
    }

    @Test
    public void pullingDownRefreshesTheRows() throws Exception {
        final RecommendPage page = startAndWait(4);
        // a feed that differs from the stored one replaces the rows
        AppPrefs.setRequestUrlsHash(1, activity);
        // Kept by identity, to tell rows rebuilt from the new feed apart from the old ones.
        final Object first = page.recItems.get(0);
        pull(page.listView);
        waitFor(() -> page.recItems.size() == 4 && page.recItems.get(0) != first && !page.listView.isRefreshing());
        assertNull(ShadowToast.getLatestToast());
        // the same feed again
        pull(page.listView);
        waitFor(() -> ShadowToast.getLatestToast() != null && !page.listView.isRefreshing());
        assertEquals(activity.getString(R.string.no_new_data), ShadowToast.getTextOfLatestToast());
        // Cleared so the next wait only passes on the toast caused by the failing request.
        ShadowToast.reset();
        server.setFailing(true);
        pull(page.listView);
        waitFor(() -> ShadowToast.getLatestToast() != null && !page.listView.isRefreshing());
        assertEquals(activity.getString(R.string.net_error_tips), ShadowToast.getTextOfLatestToast());
        // A failed refresh leaves the existing rows in place.
        assertEquals(4, page.recItems.size());
    }

    @Test
    public void scrollingToTheEndLoadsOlderSubjectsUntilFewerThan14Come() throws Exception {
        // 16 subjects, a day apart, one wallpaper each
        StringBuilder catalog = new StringBuilder("root\thttp://img.market.example/\n");
        for (int i = 1; i <= 16; i++) {
            // Subject 1 is one day (86400000 ms) older than the reference time and subject 16
            // sixteen days older, so the list is newest first.
            long time = 1717632000000L - i * 86400000L;
            catalog.append("subject\ts" + i + "\t" + time + "\tSubject " + i + "\t-\t-\t336699\n");
            catalog.append("wallpaper\tw" + i + "\tPaper " + i + "\tann\t" + time + "\t996633\ts" + i + "\n");
        }
        Path file = Files.createTempFile("catalog", ".txt");
        Files.write(file, catalog.toString().getBytes("UTF-8"));
        // Restarts the stub on the file; useProxy routes the app's requests to the new instance.
        server.stop();
        server = StubServer.start(file);
        server.useProxy();

        final RecommendPage page = startAndWait(14);
        scrollToEnd(page.listView.getRefreshableView());
        waitFor(() -> page.recItems.size() == 16 && !page.isLoadingMore);
        List<StubServer.Request> asked = server.requests("/thm/millionwp/subjectV2");
        // The next page is asked for from the 14th subject's time: 1717632000000 - 14 × 86400000 =
        // 1716422400000, with count=14 again.
        assertEquals("time=" + (1717632000000L - 14 * 86400000L) + "&count=14", asked.get(asked.size() - 1).query);
        // two came, so the feed has ended
        scrollToEnd(page.listView.getRefreshableView());
        settle(300);
        // No request was made by the second scroll.
        assertEquals(asked.size(), server.requests("/thm/millionwp/subjectV2").size());
        assertEquals(View.GONE, page.loadingView.getVisibility());
    }

    @Test
    public void tappingALeadPictureOrAThumbnailOpensThePreviewOnIt() throws Exception {
        final RecommendPage page = startAndWait(4);
        // the preview's list: all rows' wallpapers without the subjects' link entries
        waitFor(() -> RecPaperTable.getAllRecPapers(activity).size() == 15);
        List saved = RecPaperTable.getAllRecPapers(activity);

        // A thumb of -1 taps the row's lead picture; other values pick a thumbnail in the strip.
        assertPreview(page, 2, -1, "w008", saved);
        assertPreview(page, 1, 0, "w005", saved);
        assertPreview(page, 0, 2, "w004", saved);

        // the second subject's lead is its link entry, which opens the subject's page
        row(page, 1).findViewById(R.id.bestImg).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://market.example/subject/mountain", link.getDataString());
    }

    /**
     * Builds a fresh view for the position with no view to reuse, so click handlers reflect the
     * adapter's current data.
     */
    View row(RecommendPage page, int position) {
        return page.recListAdapter.getView(position, null, page.listView.getRefreshableView());
    }

    void assertPreview(RecommendPage page, int position, int thumb, String id, List saved) {
        View row = row(page, position);
        // Thumbnails sit inside the first child of the recViews container, so the thumb index
        // counts within that child.
        View tapped = thumb < 0 ? row.findViewById(R.id.bestImg)
                : ((ViewGroup) ((ViewGroup) row.findViewById(R.id.recViews)).getChildAt(0)).getChildAt(thumb);
        tapped.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("from", -1));
        // The started preview's index must point into the stored list at the expected wallpaper.
        assertEquals(id, ((WallpaperItem) saved.get(intent.getIntExtra("index", -1))).getId());
    }
}
