/*
 * Sends real broadcasts on the Robolectric application and checks what the receivers change. Those
 * changes are the preview lists reloaded from the three wallpaper tables, one entry dropped from
 * ImageWorker's memory cache, the static cacheDirty flag, and the shared ImageWorker created on
 * boot. Receivers leave work on threads whose names contain "Update Cache Thread", so broadcast()
 * first idles the main looper and then waits until no such thread is alive. The static waitFor is
 * also used by other test classes.
 */
package com.miui.wallpaper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.miui.bitmapfun.ImageWorker;
import com.miui.wallpaper.activity.PreviewActivity;
import com.miui.wallpaper.database.AllPaperTable;
import com.miui.wallpaper.database.LikePaperTable;
import com.miui.wallpaper.database.RecPaperTable;
import com.miui.wallpaper.database.WallPaperDao;
import com.miui.wallpaper.model.WallpaperItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper until the condition holds, for at most eight seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only while the condition is false, so a condition that already
		// holds returns at once without idling the looper.
		long deadline = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Sleeping before idle() gives worker threads time to post their results, which idle()
			// then runs on the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Delivers the broadcast and waits for the update threads the receivers start. */
	private void broadcast(Intent intent) throws Exception {
		app.sendBroadcast(intent);
		// The receivers run on the main looper, so their threads exist only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> {
			// Every live thread in the JVM is scanned by name, so any thread whose name contains
			// this text keeps the wait going, up to the eight-second timeout.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().contains("Update Cache Thread")) {
					return false;
				}
			}
			return true;
		});
	}

	private void previewCache(int type) throws Exception {
		broadcast(new Intent("com.miui.wallpaper.PREVIEW_CACHE").putExtra("preview_cache_type", type));
	}

	/**
	 * Table wraps one table's save and clear so that the loop below can treat all three tables
	 * alike.
	 */
	private interface Table {
		void save(Context c, List items);

		void clear(Context c);
	}

	private static List<WallpaperItem> items(String... ids) {
		List<WallpaperItem> list = new ArrayList<WallpaperItem>();
		for (String id : ids) {
			WallpaperItem item = new WallpaperItem();
			item.setId(id);
			item.setUrl("http://img.market.example/jpeg/w100/wp/" + id + ".jpg");
			list.add(item);
		}
		return list;
	}

	private List<String> previewIds(int type) {
		List<String> ids = new ArrayList<String>();
		for (Object o : PreviewCacheReceiver.getPreviewList(type, app)) {
			ids.add(((WallpaperItem) o).getId());
		}
		return ids;
	}

	@Test
	public void previewCacheReloadsEachListAndKeepsItWhenTheTableIsEmpty() throws Exception {
		Table all = new Table() {
			public void save(Context c, List l) { AllPaperTable.saveAllPapers(c, l); }
			public void clear(Context c) { AllPaperTable.clearAllPapers(c); }
		};
		Table rec = new Table() {
			public void save(Context c, List l) { RecPaperTable.saveRecPapers(c, l); }
			public void clear(Context c) { RecPaperTable.clearRecPapers(c); }
		};
		Table like = new Table() {
			public void save(Context c, List l) { LikePaperTable.saveLikePapers(c, l); }
			public void clear(Context c) { LikePaperTable.clearLikePapers(c); }
		};
		Table[] tables = {all, rec, like};
		// Types 100 to 102 pick the all, rec and like tables by index: type 101 gives tables[1],
		// the rec table.
		for (int type = 100; type <= 102; type++) {
			Table table = tables[type - 100];
			table.save(app, items("old" + type));
			// The first save makes sure the list holds something before the reload is tested; the
			// table is then cleared and refilled, so only the broadcast can bring in a and b.
			assertFalse(previewIds(type).isEmpty());
			table.clear(app);
			table.save(app, items("a" + type, "b" + type));
			previewCache(type);
			assertEquals(Arrays.asList("a" + type, "b" + type), previewIds(type));
			table.clear(app);
			// A reload from an empty table must leave the last loaded list in place rather than
			// empty it.
			previewCache(type);
			assertEquals("an empty table keeps the list", Arrays.asList("a" + type, "b" + type), previewIds(type));
		}
	}

	@Test
	public void previewCacheDropsOneEntryFromTheImageWorkersMemory() throws Exception {
		StubServer server = StubServer.start();
		server.useProxy();
		try {
			final BitmapDrawable[] loaded = new BitmapDrawable[1];
			String url = "http://img.market.example/jpeg/w100/wp/w001.jpg";
			// The callback keeps the drawable, so the wait below can see the load from the server
			// finish.
			ImageWorker.getInstance(app).loadImage(2, url, (key, drawable, cached) -> loaded[0] = drawable, true);
			waitFor(() -> loaded[0] != null);
			assertNotNull(ImageWorker.getInstance(app).getCachedDrawable(url));
			// Type 103 with lru_entry_key names the single memory-cache entry to drop.
			broadcast(new Intent("com.miui.wallpaper.PREVIEW_CACHE").putExtra("preview_cache_type", 103)
					.putExtra("lru_entry_key", url));
			assertNull(ImageWorker.getInstance(app).getCachedDrawable(url));
		} finally {
			server.stop();
		}
	}

	@Test
	public void mainCacheMarksTheFavouritesChanged() throws Exception {
		// cacheDirty is static, so it is reset first so that both checks start from false.
		WallPaperDao.cacheDirty = false;
		broadcast(new Intent("com.miui.wallpaper.MAIN_CACHE").putExtra("main_cache_type", 5));
		// main_cache_type 5 must leave the flag untouched.
		assertFalse("other types are ignored", WallPaperDao.cacheDirty);
		// resumed is static and set only for this check; the finally clears it so that other tests
		// do not see it set.
		PreviewActivity.resumed = true;
		try {
			WallPaperDao.notifyMainCacheChanged();
			shadowOf(Looper.getMainLooper()).idle();
			waitFor(() -> WallPaperDao.cacheDirty);
		} finally {
			PreviewActivity.resumed = false;
		}
	}

	@Test
	public void bootCreatesTheSharedImageWorker() throws Exception {
		// The static instance is cleared by reflection, so the boot broadcast, not an earlier
		// test, has to create the worker.
		Field instance = ImageWorker.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(instance.get(null));
		// getInstance must hand back that same object instead of building another one.
		assertSame(instance.get(null), ImageWorker.getInstance(app));
	}
}
