/*
 * Exercises PreviewActivity from start to finish: paging between pictures, the slider and
 * double-tap zoom, lock-screen mode, liking, applying wallpapers with and without the theme
 * service, and sharing. open() stores a list as the chosen tab would and broadcasts the
 * preview-cache action. It then waits until PreviewCacheReceiver holds the same ids, starts the
 * activity at the given index and waits for layout. Pictures come from ImageWorker threads fed by
 * StubServer, so the waits run the main looper in 10 ms steps with real sleeps between, and
 * waitForLoads needs three quiet checks in a row. drawn() finds where the centre picture lands by
 * recording drawBitmap calls on a custom Canvas.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;
import stubs.ThemeService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitBindShadow.class)
public class PreviewActivityTest {
    /**
     * Host part that every picture URL built by item() shares.
     */
    static final String ROOT = "http://img.market.example/";
    /**
     * Three wallpapers: index 1 has a neighbour on each side, and 0 and 2 are the two ends.
     */
    final WallpaperItem[] items = {item("w001", "Harbour light"), item("w002", "Quay at dawn"), item("w003", "Moored boats")};
    StubServer server;
    Application app;
    PreviewActivity activity;
    ImageWorker worker;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, reached through the platform proxy setting.
        server = StubServer.start();
        server.useProxy();
        app = RuntimeEnvironment.getApplication();
        // The drawables in this worker's cache are what the assertions compare by identity with
        // what the pages show.
        worker = ImageWorker.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A wallpaper with the picture URLs WallpaperJsonParser builds for the stand-in's catalogue. */
    static WallpaperItem item(String id, String name) {
        WallpaperItem w = new WallpaperItem();
        w.setId(id);
        w.setName(name);
        // The kinds of picture differ only in the size part of the path; desktop pictures end in
        // id.jpg and lock pictures in id-lock.jpg.
        w.setUrl(ROOT + "jpeg/h470q80/wp/" + id + ".jpg");
        w.setHighUrl(ROOT + "jpeg/h470/wp/" + id + ".jpg");
        w.setBestUrl(ROOT + "jpeg/w160q80/wp/" + id + ".jpg");
        w.setThumbnail(ROOT + "jpeg/w100q80/wp/" + id + ".jpg");
        w.setLockUrl(ROOT + "jpeg/w320q80/wp/" + id + "-lock.jpg");
        w.setHighLockUrl(ROOT + "jpeg/w320/wp/" + id + "-lock.jpg");
        return w;
    }

    /** Saves the list as a tab does, tells PreviewCacheReceiver, and opens the preview from that tab. */
    void open(int from, int index, WallpaperItem... list) throws Exception {
        // 100 saves into AllPaperTable, 102 into LikePaperTable, and any other value into
        // RecPaperTable; the same value goes into the broadcast and the intent, so the receiver
        // and the activity read the same list.
        if (from == 100) {
            AllPaperTable.clearAllPapers(app);
            AllPaperTable.saveAllPapers(app, Arrays.asList(list));
        } else if (from == 102) {
            LikePaperTable.clearLikePapers(app);
            LikePaperTable.saveLikePapers(app, Arrays.asList(list));
        } else {
            RecPaperTable.clearRecPapers(app);
            RecPaperTable.saveRecPapers(app, Arrays.asList(list));
        }
        // preview_cache_type tells the receiver which table to read.
        app.sendBroadcast(new Intent("com.miui.wallpaper.PREVIEW_CACHE").putExtra("preview_cache_type", from));
        // Only the ids are compared, so the receiver's items need not be the same objects as the
        // ones saved.
        waitFor("preview list", () -> ids(PreviewCacheReceiver.getPreviewList(from, app)).equals(ids(Arrays.asList(list))));
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("from", from).putExtra("index", index);
        activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Layout can take several looper turns; a width above zero means the pages can be drawn.
        waitFor("layout", () -> activity.wallpaperView != null && activity.wallpaperView.getWidth() > 0);
        drawn(); // the first frame
    }

    static List<String> ids(List list) {
        List<String> ids = new ArrayList<String>();
        // Holds the list's lock while copying, for a list that other threads may change under that
        // same lock.
        synchronized (list) {
            for (Object o : list) {
                ids.add(((WallpaperItem) o).getId());
            }
        }
        return ids;
    }

    void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Fails with the given label after 10 s; each turn runs 10 ms of looper time, then sleeps
        // 10 ms of real time so background threads can move.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            idle(10);
            Thread.sleep(10);
        }
    }

    static void idle(int ms) {
        // idleFor moves the looper's clock on by ms and runs what falls due, so delayed posts and
        // animations advance without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void waitForFullPicture(WallpaperItem w) throws InterruptedException {
        // Part 0 is the centre page; it counts as full only when its drawable is the very object
        // cached under the wallpaper's url, and not a thumbnail.
        waitFor("full picture of " + w.getName(), () -> activity.wallpaperView.isPartReady(0)
                && activity.wallpaperView.getPartDrawable(0) == worker.getCachedDrawable(w.getUrl()));
        // Then waits out follow-up loads, so later checks on drawables do not race a late refresh.
        waitForLoads(worker);
    }

    /**
     * Lets every load that the worker has queued or running land, and the main thread take its
     * answer, which may ask for more. A page refreshed while its picture was on the way asks for
     * it again, and each answer puts a new drawable into the cache. A load handed to a starting
     * thread is briefly in neither count, so it takes three quiet checks in a row.
     */
    static void waitForLoads(ImageWorker worker) throws InterruptedException {
        // The worker's pool is read from its private field executor.
        ThreadPoolExecutor loads = ReflectionHelpers.getField(worker, "executor");
        long deadline = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3; ) {
            assertTrue("timed out waiting for the loads", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Busy when a thread is loading, a task is queued or the main looper has work; any
            // busy check sets the count back to 0.
            boolean busy = loads.getActiveCount() > 0 || !loads.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Draws the pages and returns the source and target rectangles of the centre picture. */
    Rect[] drawn() {
        // A one-slot array, so the anonymous canvas can store into it.
        Rect[][] centre = new Rect[1][];
        // Part 0's bitmap or null; the canvas below matches drawBitmap calls to it by identity.
        Bitmap shown = activity.wallpaperView.getPartDrawable(0) != null ? activity.wallpaperView.getPartDrawable(0).getBitmap() : null;
        activity.wallpaperView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                if (bitmap == shown) {
                    centre[0] = new Rect[] {new Rect(src), new Rect(dst)};
                }
            }
        });
        // Null when part 0 was not drawn in this pass.
        return centre[0];
    }

    static void touch(View target, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a finger across the pages, lifts it and lets the pages settle for settleMs. */
    void swipe(int fromX, int toX, int settleMs) {
        View root = activity.getWindow().getDecorView();
        touch(root, MotionEvent.ACTION_DOWN, fromX, 100);
        idle(20);
        touch(root, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100);
        touch(root, MotionEvent.ACTION_MOVE, toX, 100);
        // While the finger is still down, the centre picture's target left edge equals the drag
        // distance; for example, 250 to 50 puts it at -200.
        assertEquals(toX - fromX, drawn()[1].left);
        touch(root, MotionEvent.ACTION_UP, toX, 100);
        // A short settle can leave the pages still moving, which the spring-back check relies on.
        idle(settleMs);
    }

    void swipe(int fromX, int toX) {
        // 300 ms is long enough for a page change to finish, as the tests check a left edge of 0
        // right after.
        swipe(fromX, toX, 300);
    }

    void doubleTap() {
        View root = activity.getWindow().getDecorView();
        // Two down-up pairs at the centre, 100 ms apart, make a double tap; 300 ms more lets the
        // zoom finish.
        for (int i = 0; i < 2; i++) {
            touch(root, MotionEvent.ACTION_DOWN, 160, 100);
            touch(root, MotionEvent.ACTION_UP, 160, 100);
            idle(100);
        }
        idle(300);
    }

    String name() {
        return ((TextView) activity.findViewById(R.id.wallpaper_name)).getText().toString();
    }

    @Test
    public void opensOnTheWallpaperAndPagesToTheEnds() throws Exception {
        // 101 is neither 100 nor 102, so open() stores the list in RecPaperTable.
        open(101, 1, items);
        assertEquals("Quay at dawn", name());
        waitForFullPicture(items[1]);
        // the neighbours show their thumbnails, still loading
        waitFor("thumbnails", () -> activity.wallpaperView.getPartDrawable(-1) == worker.getCachedDrawable(items[0].getBestUrl())
                && activity.wallpaperView.getPartDrawable(1) == worker.getCachedDrawable(items[2].getBestUrl()));
        // The right neighbour holds its bestUrl thumbnail but is not ready until its full picture
        // arrives.
        assertFalse(activity.wallpaperView.isPartReady(1));

        // A 200 px drag to the left moves on to the next page.
        swipe(250, 50);
        assertEquals("Moored boats", name());
        waitForFullPicture(items[2]);
        swipe(250, 50);
        // On the last page a further swipe to the left keeps it, and the centre settles back to 0.
        assertEquals("Moored boats", name());
        assertEquals(0, drawn()[1].left);
        swipe(50, 250);
        swipe(50, 250);
        // Two swipes to the right reach the first page, and a third keeps it.
        assertEquals("Harbour light", name());
        swipe(50, 250);
        assertEquals("Harbour light", name());
        // a short drag springs back
        swipe(100, 40, 20);
        // A 60 px drag given only 20 ms is still springing back, so the left edge lies between -60
        // and 0.
        int left = drawn()[1].left;
        assertTrue(left > -60 && left < 0);
        idle(300);
        // After 300 ms more it is back at 0, and neither the name nor currentIndex has changed.
        assertEquals(0, drawn()[1].left);
        assertEquals("Harbour light", name());
        assertEquals(0, activity.currentIndex);
    }

    @Test
    public void sliderPansAndDoubleTapZooms() throws Exception {
        // Index 0, so the next page is items[1].
        open(101, 0, items);
        // the next page's thumbnail too, whose arrival refreshes the pages and the slider
        waitFor("next thumbnail", () -> activity.wallpaperView.getPartDrawable(1) == worker.getCachedDrawable(items[1].getBestUrl()));
        waitForFullPicture(items[0]);
        View slider = activity.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Source and target of the centred picture, for comparison after the pan and the zoom.
        Rect centred = drawn()[0];
        // the screen is shown, and the thumb with it
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // The slider is dragged 40 px right from its middle.
        int mid = slider.getWidth() / 2;
        touch(slider, MotionEvent.ACTION_DOWN, mid, 10);
        touch(slider, MotionEvent.ACTION_MOVE, mid + 40, 10);
        // While held, the source rectangle moves right with the thumb.
        assertTrue(drawn()[0].left > centred.left);
        touch(slider, MotionEvent.ACTION_UP, mid + 40, 10);
        idle(300);
        // After release and 300 ms the picture is back at the centred rectangle; Rect equality
        // compares the four edges.
        assertEquals(centred, drawn()[0]);

        // The first double tap fits the whole picture: the source width equals the bitmap's width,
        // and the target has a top above 0 and a height below the view's, and the slider hides.
        doubleTap();
        assertTrue(activity.wallpaperView.isCentered());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        Rect[] fit = drawn();
        assertEquals(activity.wallpaperView.getPartDrawable(0).getBitmap().getWidth(), fit[0].width());
        assertTrue(fit[1].top > 0 && fit[1].height() < activity.wallpaperView.getHeight());
        // A second double tap restores the slider and the centred crop.
        doubleTap();
        assertFalse(activity.wallpaperView.isCentered());
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(centred, drawn()[0]);
    }

    @Test
    public void lockScreenButtonShowsLockPictureAndBackClosesMaskFirst() throws Exception {
        open(101, 0, items);
        waitForFullPicture(items[0]);
        ImageView mask = activity.findViewById(R.id.previewMask);
        activity.findViewById(R.id.wallpaper_lockscreen).performClick();
        assertTrue(activity.lockscreenMode);
        // The mask is looked up in the cache under the string of its resource id, and the centre
        // page switches to the lock picture.
        waitFor("lock-screen mask and picture", () -> mask.getVisibility() == View.VISIBLE
                && mask.getDrawable() == worker.getCachedDrawable(String.valueOf(R.drawable.wallpaper_detail_lockscreen_mask))
                && activity.wallpaperView.getPartDrawable(0) == worker.getCachedDrawable(items[0].getLockUrl()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.operatorArea).getVisibility());

        // The first back only leaves lock-screen mode and hides the mask; the activity keeps
        // running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, mask.getVisibility());
        waitFor("desktop mode", () -> !activity.lockscreenMode
                && activity.findViewById(R.id.operatorArea).getVisibility() == View.VISIBLE);
        // The desktop picture is loaded again before the second back, which finishes the activity.
        waitForFullPicture(items[0]);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    int loveIcon() {
        TextView love = activity.findViewById(R.id.wallpaper_love);
        // Resource id that the top compound drawable was made from, or 0 when there is none.
        return love.getCompoundDrawables()[1] == null ? 0 : shadowOf(love.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void likeStoresTheFavouriteWithItsPicturesAndUnlikeRemovesIt() throws Exception {
        open(101, 0, items);
        // The wallpaper starts unliked.
        waitFor("like state", () -> loveIcon() == R.drawable.wallpaper_nolove);
        activity.findViewById(R.id.wallpaper_love).performClick();
        // A like stores the row through WallPaperDao, checked, and switches the icon.
        waitFor("favourite stored", () -> loveIcon() == R.drawable.wallpaper_love && WallPaperDao.getById("w001") != null);
        assertTrue(WallPaperDao.getById("w001").isChecked());
        boolean told = false;
        // Looks through every broadcast sent for the main-cache action with type 100000.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "com.miui.wallpaper.MAIN_CACHE".equals(sent.getAction()) && sent.getIntExtra("main_cache_type", 0) == 100000;
        }
        assertTrue(told);
        File favors = FileCacheUtil.getDiskCacheDir(app, "favors");
        HashSet<String> expected = new HashSet<String>();
        // The favourite keeps copies of its high-quality desktop and lock pictures, so favors must
        // hold exactly those two cached file names; until both are cached and the folder exists
        // the check returns false.
        waitFor("pictures copied", () -> {
            String desk = FileCacheUtil.getCachedFilePath(items[0].getHighUrl(), app);
            String lock = FileCacheUtil.getCachedFilePath(items[0].getHighLockUrl(), app);
            if (desk == null || lock == null || favors.list() == null) {
                return false;
            }
            expected.addAll(Arrays.asList(new File(desk).getName(), new File(lock).getName()));
            return new HashSet<String>(Arrays.asList(favors.list())).equals(expected);
        });

        activity.findViewById(R.id.wallpaper_love).performClick();
        // Unliking deletes the row and switches the icon back.
        waitFor("favourite removed", () -> loveIcon() == R.drawable.wallpaper_nolove && WallPaperDao.getById("w001") == null);
    }

    ShadowWallpaperManager wallpapers() {
        // The shadow records the bitmap set for each flag.
        return shadowOf(WallpaperManager.getInstance(app));
    }

    @Test
    public void applyWithoutThemeServiceSetsTheDesktopWallpaper() throws Exception {
        open(101, 0, items);
        activity.findViewById(R.id.wallpaper_apply).performClick();
        // With no theme service registered, no dialog appears and the desktop wallpaper is set at
        // once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.download_desk_message), ShadowToast.getTextOfLatestToast());
        waitFor("desktop wallpaper", () -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The success message is formatted with an empty argument.
        assertEquals(app.getString(R.string.apply_wallpaper_success_message, ""), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks a choice of the apply dialog and checks which wallpapers were set anew (the desktop one
     * is set for both screens, as WallpaperManager.setStream does without flags).
     */
    void choose(int choice, boolean desktop, boolean lock) throws Exception {
        // The desktop choice also replaces the lock bitmap, so lockSet is true for either choice;
        // apply_to_desk gives desktop true and lockSet true.
        boolean lockSet = lock || desktop;
        // The bitmaps before the choice, compared by identity to detect a new set.
        Bitmap system = wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap lockscreen = wallpapers().getBitmap(WallpaperManager.FLAG_LOCK);
        activity.findViewById(R.id.wallpaper_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        // Picking any choice closes the dialog.
        assertFalse(dialog.isShowing());
        // Waits until each screen's change matches, then 300 ms more makes sure no late set
        // changes the result.
        waitFor("applied", () -> (system != wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM)) == desktop
                && (lockscreen != wallpapers().getBitmap(WallpaperManager.FLAG_LOCK)) == lockSet);
        idle(300);
        assertEquals(desktop, system != wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(lockSet, lockscreen != wallpapers().getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void applyDialogChoicesWithThemeService() throws Exception {
        // Makes the theme service answer the bind; the lock targets are set once it is bound.
        ThemeService.register(app);
        open(101, 0, items);
        waitFor("theme service bound", () -> activity.lockTargetOne != null && activity.lockTargetTwo != null);
        // Cancel changes nothing, lock sets only the lock screen, desktop sets both bitmaps as
        // choose notes, and both sets both.
        choose(R.id.apply_cancel, false, false);
        choose(R.id.apply_to_lock, false, true);
        assertEquals(app.getString(R.string.apply_lock_success_message, ""), ShadowToast.getTextOfLatestToast());
        choose(R.id.apply_to_desk, true, false);
        assertEquals(app.getString(R.string.apply_wallpaper_success_message, ""), ShadowToast.getTextOfLatestToast());
        choose(R.id.apply_to_both, true, true);
        assertEquals(app.getString(R.string.apply_lock_success_message, ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikedWallpaperAppliesToTheDesktopAndTheLockScreen() throws Exception {
        ThemeService.register(app);
        WallPaperDao.insert(items[1]);
        // the liked tab's list, read back from the WallPaper table as LikePage reads it
        open(102, 0, (WallpaperItem) WallPaperDao.getAll().get(0));
        waitFor("theme service bound", () -> activity.lockTargetOne != null && activity.lockTargetTwo != null);
        choose(R.id.apply_to_desk, true, false);
        assertEquals(app.getString(R.string.apply_wallpaper_success_message, ""), ShadowToast.getTextOfLatestToast());
        choose(R.id.apply_to_lock, false, true);
        assertEquals(app.getString(R.string.apply_lock_success_message, ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockScreenGoesThroughTheLastThemeActionWhenTheOthersCannotBind() throws Exception {
        ThemeService.register(app);
        // Three theme actions are made unbindable, so binding falls through to the last one; the
        // activity then sets useAltThemeService and leaves the first two targets null.
        shadowOf(app).declareActionUnbindable("miui.mihome.app.resourcebrowser.service.IThemeManagerService");
        shadowOf(app).declareActionUnbindable("com.miui.service.THEME");
        shadowOf(app).declareActionUnbindable("miui.content.res.IThemeService");
        open(101, 0, items);
        waitFor("theme service bound", () -> activity.lockTargetThree != null);
        assertTrue(activity.useAltThemeService);
        assertNull(activity.lockTargetOne);
        assertNull(activity.lockTargetTwo);
        choose(R.id.apply_to_lock, false, true);
    }

    @Test
    public void failingPicturesSayNoNetworkAndApplySaysSo() throws Exception {
        // Every server answer fails, so no picture can load.
        server.setFailing(true);
        open(100, 0, item("w017", "Desert rose"));
        waitFor("no-network toast", () -> app.getString(R.string.online_no_network).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.wallpaper_apply).performClick();
        // Applying must then fail with its message and set no desktop bitmap.
        waitFor("failure toast", () -> app.getString(R.string.download_desk_fail_message).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareSendsTheCachedPicture() throws Exception {
        open(101, 0, items);
        waitForFullPicture(items[0]);
        activity.findViewById(R.id.wallpaper_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream path is the cached file of the wallpaper's url, the one the full picture came
        // from.
        assertEquals(FileCacheUtil.getCachedFilePath(items[0].getUrl(), app), stream.getPath());
    }

    @Test
    public void shareWithoutCachedPictureFails() throws Exception {
        server.setFailing(true);
        open(100, 0, item("w018", "Coral"));
        // Nothing was cached, since the server fails, so share shows share_fail and starts no
        // activity.
        activity.findViewById(R.id.wallpaper_share).performClick();
        assertEquals(app.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
