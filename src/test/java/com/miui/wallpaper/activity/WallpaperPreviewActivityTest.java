/*
 * Robolectric tests of WallpaperPreviewActivity when it is opened on a list that
 * PreviewCacheReceiver loads, run against a fresh stub server for each test. open stores the given
 * items in the table that matches the mode, broadcasts the cache action, waits until the
 * receiver's list holds the same ids, starts the activity and draws one frame; the other helpers
 * need an open activity. shown draws the pager into a recording canvas to find the picture at the
 * left edge, and showing compares it with the image worker's cached picture for a URL. swipe and
 * tap feed touches through PreviewActivityTest's helpers and idle the looper, so the tests can
 * check names, like state, bound pictures, applied wallpapers, sharing and the mask modes.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.AllPaperTable;
import com.miui.wallpaper.database.LikePaperTable;
import com.miui.wallpaper.database.RecPaperTable;
import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.receiver.PreviewCacheReceiver;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;
import stubs.ThemeService;

/**
 * The preview started directly on one of PreviewCacheReceiver's lists. Paths it shares with
 * PreviewActivity (the view, the slider, the image worker) are PreviewActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitBindShadow.class)
public class WallpaperPreviewActivityTest {
    /**
     * Three items with distinct ids and authors; pagesThroughTheListItWasStartedOn walks through
     * all of them by name and author.
     */
    final WallpaperItem[] items = {item("w001", "Harbour light", "bo"), item("w002", "Quay at dawn", "chen"), item("w003", "Moored boats", "dara")};
    StubServer server;
    Application app;
    WallpaperPreviewActivity activity;
    ImageWorker worker;

    @Before
    public void setUp() throws Exception {
        // A new stub server per test; useProxy sends the app's requests to it.
        server = StubServer.start();
        server.useProxy();
        app = RuntimeEnvironment.getApplication();
        // The test reads cached pictures from the instance getInstance returns for the
        // application.
        worker = ImageWorker.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds on PreviewActivityTest.item and adds the author that the screen shows as "Author:
     * <name>".
     */
    static WallpaperItem item(String id, String name, String author) {
        WallpaperItem w = PreviewActivityTest.item(id, name);
        w.setAuthor(author);
        return w;
    }

    /**
     * Saves the list the extra names ("all": 100, "best": 101, none: liked 102), has
     * PreviewCacheReceiver load it, and starts the screen on it.
     */
    void open(String extra, int index, WallpaperItem... list) throws Exception {
        // For example, open(null, ...) gives 102 and stores the list as liked papers.
        int type = "all".equals(extra) ? 100 : "best".equals(extra) ? 101 : 102;
        if (type == 100) {
            AllPaperTable.clearAllPapers(app);
            AllPaperTable.saveAllPapers(app, Arrays.asList(list));
        } else if (type == 101) {
            RecPaperTable.clearRecPapers(app);
            RecPaperTable.saveRecPapers(app, Arrays.asList(list));
        } else {
            LikePaperTable.clearLikePapers(app);
            LikePaperTable.saveLikePapers(app, Arrays.asList(list));
        }
        // The receiver loads the list asynchronously, so the wait below compares ids until its
        // list matches the items given.
        app.sendBroadcast(new Intent("com.miui.wallpaper.PREVIEW_CACHE").putExtra("preview_cache_type", type));
        List<String> ids = PreviewActivityTest.ids(Arrays.asList(list));
        waitFor("list", () -> PreviewActivityTest.ids(PreviewCacheReceiver.getPreviewList(type, app)).equals(ids));
        Intent intent = new Intent(app, WallpaperPreviewActivity.class).putExtra("index", index);
        // With no extra, no mode flag is set, which selects the liked list.
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        // setup runs the activity through create, start and resume, so its views exist before the
        // first draw.
        activity = Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup().get();
        shown(); // the first frame, after which the view takes touches
    }

    /**
     * Polls every 10 ms, both idling the main looper and sleeping so background loads can finish,
     * and fails with the given label after 10 s.
     */
    void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            PreviewActivityTest.idle(10);
            Thread.sleep(10);
        }
    }

    /** Draws the pages and returns the picture drawn at the left edge, the current page's. */
    Bitmap shown() {
        // One-element array so the anonymous canvas can hand back the bitmap; it stays null when
        // nothing lands at the left edge, for example before the picture loads.
        Bitmap[] centre = new Bitmap[1];
        // The 320×470 canvas only records draw calls; pages drawn at other offsets are neighbours
        // and are ignored.
        activity.wallpaperView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                if (dst.left == 0) {
                    centre[0] = bitmap;
                }
            }
        });
        return centre[0];
    }

    boolean showing(String url) {
        // Compares by identity, so a placeholder or a neighbour's picture gives false, and an
        // uncached URL gives false before drawing.
        return worker.getCachedDrawable(url) != null && shown() == worker.getCachedDrawable(url).getBitmap();
    }

    /**
     * Lets the pictures on the way land, and the buttons' entrance animation, due 300 ms after the
     * screen opens, run. The looper moves the clock through that animation in one go, so a finger
     * put down just before it would be held past the long-press timeout and drag nothing.
     */
    void settle() throws InterruptedException {
        PreviewActivityTest.waitForLoads(worker);
        PreviewActivityTest.idle(300);
    }

    void swipe(int fromX, int toX) {
        View root = activity.getWindow().getDecorView();
        // The 20 ms pause between down and the moves, and the move through the midpoint (150 for a
        // 250 to 50 swipe), make the gesture a drag; the final 300 ms idle lets the page settle.
        PreviewActivityTest.touch(root, MotionEvent.ACTION_DOWN, fromX, 100);
        PreviewActivityTest.idle(20);
        PreviewActivityTest.touch(root, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100);
        PreviewActivityTest.touch(root, MotionEvent.ACTION_MOVE, toX, 100);
        PreviewActivityTest.touch(root, MotionEvent.ACTION_UP, toX, 100);
        PreviewActivityTest.idle(300);
    }

    /**
     * Down and up at the horizontal centre with no movement, then 400 ms for the tap's effects to
     * run.
     */
    void tap() {
        View root = activity.getWindow().getDecorView();
        PreviewActivityTest.touch(root, MotionEvent.ACTION_DOWN, 160, 100);
        PreviewActivityTest.touch(root, MotionEvent.ACTION_UP, 160, 100);
        PreviewActivityTest.idle(400);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int resId(android.graphics.drawable.Drawable drawable) {
        // A null drawable gives 0, so comparisons with resource ids fail rather than throw.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    int loveIcon() {
        // Index 1 of the compound drawables is the top one, which carries the like icon.
        return resId(((TextView) activity.findViewById(R.id.wallpaper_love)).getCompoundDrawables()[1]);
    }

    @Test
    public void withNothingLikedItClosesAtOnce() {
        LikePaperTable.clearLikePapers(app);
        // the list of an earlier test in this process
        PreviewCacheReceiver.getPreviewList(102, app).clear();
        // Built with no extras, so it selects the liked list, which is empty here.
        ActivityController<WallpaperPreviewActivity> controller = Robolectric.buildActivity(WallpaperPreviewActivity.class).create();
        assertTrue(controller.get().isFinishing());
        // as the platform does with an activity that finishes in onCreate
        controller.destroy();
    }

    @Test
    public void pagesThroughTheListItWasStartedOn() throws Exception {
        // Starts on index 1, the middle item.
        open("best", 1, items);
        assertEquals("Quay at dawn", text(R.id.wallpaper_name));
        assertEquals("Author: chen", text(R.id.wallpaper_author));
        waitFor("full picture", () -> showing(items[1].getUrl()));
        settle();
        swipe(250, 50);
        assertEquals("Moored boats", text(R.id.wallpaper_name));
        // A swipe past the last item leaves the last item shown.
        swipe(250, 50);
        assertEquals("Moored boats", text(R.id.wallpaper_name));
        // Two swipes back go from index 2 to index 0.
        swipe(50, 250);
        swipe(50, 250);
        assertEquals("Harbour light", text(R.id.wallpaper_name));
        assertEquals("Author: bo", text(R.id.wallpaper_author));
        waitFor("full picture", () -> showing(items[0].getUrl()));
        // only the "all" list grows
        assertTrue(server.requests("/thm/millionwp/items").isEmpty());
    }

    @Test
    public void allModeLoadsTheNextItemsNearTheEnd() throws Exception {
        open("all", 0, items);
        // Moving to index 1 of three items triggers the next load, from offset 3 (the list's size)
        // for 20 items.
        swipe(250, 50);
        waitFor("next items", () -> activity.wallpapers.size() == 3 + 20);
        assertEquals("offset=3&len=20", server.requests("/thm/millionwp/items").get(0).query);
        // The loaded items follow the existing ones, continuing at w004.
        assertEquals(Arrays.asList("w001", "w002", "w003", "w004"), PreviewActivityTest.ids(activity.wallpapers).subList(0, 4));
        swipe(250, 50);
        swipe(250, 50);
        // Two more swipes reach index 3, the first loaded item.
        assertEquals("Lighthouse", text(R.id.wallpaper_name));
        assertEquals("Author: ann", text(R.id.wallpaper_author));
        // far from the end again: no further load
        assertEquals(1, server.requests("/thm/millionwp/items").size());
    }

    @Test
    public void likeTellsTheMarketAndStoresTheFavouriteUnlikeOnlyRemovesIt() throws Exception {
        open("best", 0, items);
        // Waits until the like state has been read and shows the unliked icon.
        waitFor("like state", () -> loveIcon() == R.drawable.wallpaper_nolove);
        activity.findViewById(R.id.wallpaper_love).performClick();
        // A like counts once at the stub market, stores the favourite and switches the icon.
        waitFor("favourite stored", () -> server.likes("w001") == 1 && WallPaperDao.getById("w001") != null
                && loveIcon() == R.drawable.wallpaper_love);
        assertTrue(WallPaperDao.getById("w001").isChecked());

        activity.findViewById(R.id.wallpaper_love).performClick();
        // Unliking shows its toast and removes the stored row at once.
        assertEquals(app.getString(R.string.love_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(WallPaperDao.getById("w001"));
        waitFor("like state", () -> loveIcon() == R.drawable.wallpaper_nolove);
        // Still one like request, so unliking sent nothing to the market.
        assertEquals(1, server.requests("/thm/millionwp/like").size());
    }

    /** How many pages mark the wallpaper's full picture as shown (0 while it is not loaded). */
    int marks(WallpaperItem w) {
        Object picture = worker.getCachedDrawable(w.getUrl());
        // Reads the private displayRefCount field by reflection; an uncached picture counts as 0.
        return picture == null ? 0 : (Integer) ReflectionHelpers.getField(picture, "displayRefCount");
    }

    @Test
    public void swipingReleasesThePageThatLeavesTheBoundOnes() throws Exception {
        WallpaperItem[] four = {items[0], items[1], items[2], item("w004", "Lighthouse", "ann")};
        // Starting on index 1 of four binds pages 0 to 2 but not page 3.
        open("best", 1, four);
        waitFor("pictures of pages 0 to 2", () -> marks(four[0]) > 0 && marks(four[1]) > 0 && marks(four[2]) > 0);
        settle();
        int left = marks(four[0]);
        swipe(250, 50);
        // Moving to page 2 drops page 0 from the bound pages, so its count falls by exactly one.
        assertEquals("page 0 left", left - 1, marks(four[0]));
        waitFor("picture of page 3", () -> marks(four[3]) > 0);
        settle();
        int right = marks(four[3]);
        swipe(50, 250);
        // Moving back to page 1 drops page 3 again.
        assertEquals("page 3 left", right - 1, marks(four[3]));
    }

    ShadowWallpaperManager wallpapers() {
        // The shadow keeps the bitmap set for each flag, which the apply test reads.
        return shadowOf(WallpaperManager.getInstance(app));
    }

    @Test
    public void applyWaitsForThePictureThenSetsDesktopAndLockScreen() throws Exception {
        // Registers the stub theme service so the activity can bind both wallpaper holders.
        ThemeService.register(app);
        // With the server failing, the first picture cannot load, so applying it only shows the
        // wait toast and sets nothing.
        server.setFailing(true);
        open("best", 0, items);
        waitFor("theme services bound", () -> activity.homeWallpaperHolder != null && activity.lockWallpaperHolder != null);
        activity.findViewById(R.id.wallpaper_apply).performClick();
        assertEquals(app.getString(R.string.apply_wallpaper_wait), ShadowToast.getTextOfLatestToast());
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
        settle();

        // Requests succeed again, and the next item's picture can load before applying.
        server.setFailing(false);
        swipe(250, 50);
        waitFor("full picture", () -> showing(items[1].getUrl()));
        activity.findViewById(R.id.wallpaper_apply).performClick();
        // the desktop picture is twice the screen wide, the lock-screen one portrait
        waitFor("both wallpapers", () -> {
            Bitmap desk = wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM);
            Bitmap lock = wallpapers().getBitmap(WallpaperManager.FLAG_LOCK);
            return desk != null && desk.getWidth() > desk.getHeight() && lock != null && lock.getHeight() > lock.getWidth();
        });
        // The success message is formatted with an empty argument.
        assertEquals(app.getString(R.string.apply_lock_success_message, ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCachedPicture() throws Exception {
        open("best", 0, items);
        waitFor("full picture", () -> showing(items[0].getUrl()));
        activity.findViewById(R.id.wallpaper_share).performClick();
        // The started activity wraps the send intent, which the test unwraps from EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is the file the cache holds for the picture's URL.
        assertEquals(FileCacheUtil.getCachedFilePath(items[0].getUrl(), app), stream.getPath());
    }

    @Test
    public void lockScreenModeAndTheDetailsMask() throws Exception {
        // No mode flag, so the liked list is used.
        open(null, 0, items);
        waitFor("full picture", () -> showing(items[0].getUrl()));
        ImageView mask = activity.findViewById(R.id.previewMask);
        View operator = activity.findViewById(R.id.operatorArea);
        activity.findViewById(R.id.wallpaper_lockscreen).performClick();
        waitFor("lock-screen picture under its mask", () -> mask.getVisibility() == View.VISIBLE
                && resId(mask.getDrawable()) == R.drawable.wallpaper_detail_lockscreen_mask && showing(items[0].getLockUrl()));
        // The controls are hidden while the lock-screen mask is up.
        assertEquals(View.INVISIBLE, operator.getVisibility());

        // back closes the mask first and returns to the desktop picture
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, mask.getVisibility());
        waitFor("desktop mode", () -> operator.getVisibility() == View.VISIBLE
                && resId(mask.getDrawable()) == R.drawable.wallpaper_detail_desktop_mask && showing(items[0].getUrl()));

        // a tap shows the details mask over the desktop picture, another hides it
        tap();
        waitFor("details mask", () -> mask.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, operator.getVisibility());
        tap();
        // The second tap hides the mask at once; the controls come back after it.
        assertEquals(View.INVISIBLE, mask.getVisibility());
        waitFor("controls", () -> operator.getVisibility() == View.VISIBLE);
        // With no mask showing, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
