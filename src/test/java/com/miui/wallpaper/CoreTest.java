/*
 * Runs the application under Robolectric with a StubServer that is started, and its useProxy
 * called, before each test and stopped after. The tests check start-up state, the paper tables
 * behind the content provider, ImageWorker's network, memory and disk paths, and CrashHandler's
 * log trimming and signed upload, judging mostly by what reached the server. Work that finishes on
 * other threads is awaited with waitFor, which alternates running the main looper with real sleeps
 * so results posted back to the main thread get delivered.
 */
package com.miui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.miui.bitmapfun.FileCacheUtil;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.database.AllPaperTable;
import com.miui.wallpaper.database.LikePaperTable;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.AppPrefs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

/** Start-up, the provider, the image loader and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Its path starts with /jpeg, which the image test counts to tell a network fetch from a cache
     * hit.
     */
    private static final String PICTURE = "http://img.market.example/jpeg/w200q80/wp/w001.jpg";

    private StubServer server;
    private WallpaperApplication app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.useProxy();
        app = (WallpaperApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startUpCreatesDatabaseAndCrashHandler() {
        assertSame(app, WallpaperApplication.instance);
        // Start-up alone has opened the database both ways and cleared the first-run flag.
        assertTrue(app.getWritableDb().isOpen());
        assertTrue(app.getReadableDb().isOpen());
        assertFalse(AppPrefs.isFirstTime(app));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void providerSavesReadsAndClearsPapers() {
        WallpaperItem liked = item("w001", 0);
        liked.setChecked(true);
        AllPaperTable.saveAllPapers(app, Arrays.asList(liked, item("w002", 0), item("link", 1)));

        // Only two of the three saved items come back: the type-1 item is left out by the save or
        // the read, and w001 comes first.
        List read = AllPaperTable.getAllPapers(app);
        assertEquals(2, read.size());
        WallpaperItem first = (WallpaperItem) read.get(0);
        assertEquals("w001", first.getId());
        assertTrue(first.isChecked());
        assertFalse(((WallpaperItem) read.get(1)).isChecked());
        // The checked flag is kept on the saved paper but does not put it in the liked table.
        assertTrue(LikePaperTable.getAllLikePapers(app).isEmpty());

        AllPaperTable.clearAllPapers(app);
        assertTrue(AllPaperTable.getAllPapers(app).isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void providerRefusesUnknownUri() {
        // The provider matches no table for this path, so insert throws instead of writing
        // anything.
        app.getContentResolver().insert(Uri.parse("content://com.miui.wallpaper.Wallapers/other"),
                new ContentValues());
    }

    @Test
    public void imageComesFromNetworkThenMemoryThenDisk() throws Exception {
        ImageWorker worker = ImageWorker.getInstance(app);
        ImageView view = new ImageView(app);
        final BitmapDrawable[] got = new BitmapDrawable[1];
        // First load: neither cache holds the picture, so it is fetched once, shown in the view
        // and kept both on disk and in memory.
        worker.loadImage(2, PICTURE, view, (key, drawable, flag) -> got[0] = drawable);
        waitFor(() -> got[0] != null);
        assertSame(got[0], view.getDrawable());
        assertEquals(1, server.requests("/jpeg").size());
        assertTrue(FileCacheUtil.isCached(PICTURE, app));
        assertTrue(new File(FileCacheUtil.getCachedFilePath(PICTURE, app)).length() > 0);
        assertNotNull(worker.getCachedDrawable(PICTURE));

        got[0] = null;
        // Evicting only the memory copy leaves the disk file, so the second load must be served
        // from disk, and the /jpeg count stays at one.
        worker.removeFromLruCache(PICTURE);
        assertNull(worker.getCachedDrawable(PICTURE));
        worker.loadImage(2, PICTURE, new ImageView(app), (key, drawable, flag) -> got[0] = drawable);
        waitFor(() -> got[0] != null);
        assertEquals(1, server.requests("/jpeg").size());
    }

    @Test
    public void failingUrlGivesNullAndResourceIdLoadsDrawable() throws Exception {
        ImageWorker worker = ImageWorker.getInstance(app);
        // Starts non-null so the wait can tell that the failing load really reported a null
        // drawable.
        final Object[] failed = {"pending"};
        worker.loadImage(2, "http://img.market.example/jpeg/w200q80/wp/none.jpg",
                (key, drawable, flag) -> failed[0] = drawable);
        final BitmapDrawable[] resource = new BitmapDrawable[1];
        // A resource id passed as a string key is loaded from the app's resources rather than the
        // network.
        worker.loadImage(2, String.valueOf(R.drawable.wallpaper_000), new ImageView(app),
                (key, drawable, flag) -> resource[0] = drawable);
        waitFor(() -> failed[0] == null && resource[0] != null);
        assertEquals(36, resource[0].getBitmap().getWidth());
    }

    @Test
    public void crashReportIsSavedCappedAndUploadedSigned() throws Exception {
        // Mounted storage lets the handler write its report into the logs folder under the cache
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File logs = new File(FileCacheUtil.getCachePath(app) + "logs/");
        logs.mkdirs();
        // Ten old logs with modification times from 1000 to 10000 ms, which makes old0.log the
        // oldest.
        for (int i = 0; i < 10; i++) {
            File old = new File(logs, "old" + i + ".log");
            old.createNewFile();
            old.setLastModified(1000L * (i + 1));
        }
        new CrashHandler(app).saveAndSend(new IllegalStateException("boom"), true);

        // Saving an eleventh report removed the oldest log, keeping the folder at ten files.
        assertEquals(10, logs.listFiles().length);
        assertFalse(new File(logs, "old0.log").exists());
        waitFor(() -> !server.requests("/crash").isEmpty());
        StubServer.Request upload = server.requests("/crash").get(0);
        assertTrue(upload.param("error").contains("java.lang.IllegalStateException: boom"));
        // The signature is recomputed over the error parameter alone and must equal the s
        // parameter that was sent.
        List<NameValuePair> signed = new ArrayList<NameValuePair>();
        signed.add(new BasicNameValuePair("error", upload.param("error")));
        assertEquals(CrashHandler.buildSignature(signed), upload.param("s"));
    }

    private static WallpaperItem item(String id, int type) {
        WallpaperItem item = new WallpaperItem();
        item.setId(id);
        item.setType(type);
        item.setName(id);
        return item;
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // idleFor runs the main looper's due tasks and moves its clock 20 ms, while the sleep
            // gives background threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails with this message instead of
        // passing silently.
        assertTrue("timed out", condition.met());
    }
}
