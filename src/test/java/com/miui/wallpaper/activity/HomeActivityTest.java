/*
 * Drives HomeActivity, the splash screen, under Robolectric against a StubServer. Each test starts
 * the activity, waits for the feed request at FEED and the picture prefetches that follow it, and
 * then checks whether and when MainActivity is started. waitFor runs the main looper in 20 ms
 * rounds, while idleFor moves the looper clock for the timed checks. Setting the device model
 * selects the splash's path without an animation, and setFailing makes the server fail requests.
 * AppPrefs.setHomePagerUrl makes the splash load a remote picture before anything else.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.download.cache.WallpaperCache;
import com.miui.wallpaper.util.AppPrefs;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * The feed path; requests(FEED) counts every attempt at the feed, the primary request and the
	 * fallback alike.
	 */
	private static final String FEED = "/thm/millionwp/subjectV2";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.useProxy();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs the due main-looper tasks and sleeps 20 ms, for up to 400 rounds, which is about eight
	 * seconds of real time.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/**
	 * setup() takes the activity through create, start, resume and visible in one call.
	 */
	private HomeActivity startSplash() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		return controller.get();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each started activity is checked
	 * only once.
	 */
	private static void assertOpenedMain(HomeActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("MainActivity was not started", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** The feed has been handled once its pictures are being prefetched (after onDataLoaded). */
	private void waitForFeedHandled(HomeActivity activity) throws InterruptedException {
		waitFor("the feed", () -> activity.dataLoaded && requested("/jpeg/"));
	}

	/**
	 * For example, imagePath(200, "wp/w001.jpg") gives /jpeg/w200q80/wp/w001.jpg, the form of the
	 * picture paths the server receives.
	 */
	private String imagePath(int width, String locator) {
		return "/jpeg/w" + width + "q80/" + locator;
	}

	private boolean requested(String path) {
		return !server.requests(path).isEmpty();
	}

	@Test
	public void theFeedsLastModifiedIsStoredAsSentWhateverThePhonesTimeZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// With a zone ahead of GMT, any conversion through local time would shift the stored
		// value; the finally block restores the old default for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			HomeActivity activity = startSplash();
			waitFor("the feed", () -> activity.dataLoaded);
			// The cache key is the full feed URL, rebuilt from the query string of the first
			// request.
			String key = "http://market.example" + FEED + "?" + server.requests(FEED).get(0).query;
			// the newest subject's time, which the stand-in sends as Last-Modified
			assertEquals(1717632000000L, WallpaperCache.getInstance(activity).getCachedDate(key));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void splashWithFeedPrefetchesAndOpensMainAfterTitleAnimation() throws Exception {
		long start = SystemClock.uptimeMillis();
		HomeActivity activity = startSplash();
		assertNotNull(activity.findViewById(R.id.homegif_01));
		waitFor("the feed", () -> activity.dataLoaded);

		StubServer.Request feed = server.requests(FEED).get(0);
		// The feed asks for 14 subjects and sends the current time, which is checked here to
		// within a minute.
		assertEquals("14", feed.param("count"));
		assertTrue(Math.abs(Long.parseLong(feed.param("time")) - System.currentTimeMillis()) < 60000);

		// first group (w001..w004): the first item's large picture, the others' thumbnails;
		// second group: its first item (the subject's link picture) large
		int large = DefaultImageConfig.getPrimaryThumbSize(activity).width;
		int thumb = DefaultImageConfig.getSecondaryThumbSize(activity).width;
		String[] expected = { imagePath(large, "wp/w001.jpg"), imagePath(thumb, "wp/w002.jpg"),
				imagePath(thumb, "wp/w003.jpg"), imagePath(thumb, "wp/w004.jpg"), imagePath(large, "subject/s3.jpg") };
		for (String path : expected) {
			waitFor(path, () -> requested(path));
		}
		// Only those five pictures are fetched: w001 only at the large size, and w005 not at the
		// large size.
		assertFalse(requested(imagePath(thumb, "wp/w001.jpg")));
		assertFalse(requested(imagePath(large, "wp/w005.jpg")));

		// the animated path leaves once the 1.5 s title animation has played (Robolectric plays
		// the frames as the splash becomes visible)
		waitFor("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		// MainActivity was not started before 1500 ms had passed since the test began.
		assertTrue(SystemClock.uptimeMillis() - start >= 1500);
		// The progress bar is hidden by the time MainActivity opens.
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertOpenedMain(activity);
	}

	@Test
	public void splashWithoutAnimationOpensMainAfter500ms() throws Exception {
		// With this device model the splash takes its plain path, with no title animation view and
		// a visible progress bar.
		ShadowBuild.setModel("Galaxy Nexus");
		HomeActivity activity = startSplash();
		assertNull(activity.findViewById(R.id.homegif_01));
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		waitForFeedHandled(activity);

		// 400 ms after the feed, nothing has started yet; another 200 ms passes the 500 ms delay,
		// and MainActivity opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertOpenedMain(activity);
	}

	@Test
	public void splashWithoutFeedFallsBackShowsErrorAndTriesAgain() throws Exception {
		ShadowBuild.setModel("Galaxy Nexus");
		// Every request fails from here until setFailing(false).
		server.setFailing(true);
		HomeActivity activity = startSplash();
		waitFor("the try-again text", () -> activity.tryAgainView.getVisibility() == View.VISIBLE);

		// the primary request, then the forced fallback, both for 14 subjects
		List<StubServer.Request> feeds = server.requests(FEED);
		assertEquals(2, feeds.size());
		assertEquals("14", feeds.get(1).param("count"));
		assertEquals(activity.getString(R.string.net_error_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertFalse(activity.dataLoaded);

		server.setFailing(false);
		// Tapping the try-again text shows the progress bar, hides the text and requests the feed
		// a third time.
		activity.tryAgainView.performClick();
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		assertEquals(View.GONE, activity.tryAgainView.getVisibility());
		waitForFeedHandled(activity);
		assertEquals(3, server.requests(FEED).size());
		// 600 ms covers the 500 ms delay before MainActivity opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertOpenedMain(activity);
	}

	@Test
	public void splashShowsCachedFeedFirstWhenNetworkFails() throws Exception {
		// A first successful run stores the feed in WallpaperCache, and the second run reads it
		// from there while the network fails.
		HomeActivity earlier = startSplash();
		waitFor("the first run to open MainActivity", () -> shadowOf(earlier).peekNextStartedActivity() != null);

		server.setFailing(true);
		HomeActivity activity = startSplash();
		// the cached page arrived in onCreate, before any answer from the network, so the end of
		// the title animation opened MainActivity
		assertTrue(activity.dataLoaded);
		assertOpenedMain(activity);
	}

	@Test
	public void splashShowsRemotePictureBeforeTheRest() throws Exception {
		String path = "/jpeg/w400q80/subject/s3.jpg";
		AppPrefs.setHomePagerUrl("http://img.market.example" + path, RuntimeEnvironment.getApplication());
		// Only create() is called here, so the state before start can be checked.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
		HomeActivity activity = controller.get();
		// no views and no feed request until the picture is there
		assertNull(activity.findViewById(R.id.home_img));
		assertFalse(requested(FEED));
		controller.start().resume().visible();
		waitFor("the splash picture", () -> activity.findViewById(R.id.home_img) != null);

		BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.home_img)).getDrawable();
		// The shown bitmap's width matches the w400 in the picture path.
		assertEquals(400, shown.getBitmap().getWidth());
		assertTrue(shown == activity.splashDrawable);
		waitFor("the feed", () -> requested(FEED));
		List<StubServer.Request> all = server.requests();
		// The splash picture was the first request the server saw, ahead of the feed.
		assertEquals(path, all.get(0).path);
	}

	@Test
	public void missingRemotePictureFallsBackToBundledSplash() throws Exception {
		// The server has no picture at this path.
		AppPrefs.setHomePagerUrl("http://img.market.example/jpeg/w400q80/no/such.jpg", RuntimeEnvironment.getApplication());
		HomeActivity activity = startSplash();
		waitFor("the splash views", () -> activity.findViewById(R.id.home_img) != null);
		assertNull(activity.splashDrawable);
		ImageView home = (ImageView) activity.findViewById(R.id.home_img);
		// The bundled resource is shown instead of the remote picture.
		assertEquals(R.drawable.wallpaper_000, shadowOf(home.getDrawable()).getCreatedFromResId());
	}
}
