/*
 * Checks the background refresh of the subject feed. The connectivity receiver must start
 * RequestLastestImagesService only on Wi-Fi and only when the last refresh is more than an hour
 * old. A refresh stores its time and a hash of the answer, broadcasts a data update and preloads
 * pictures, but only when the hash changes. The tests set the active network through the
 * ConnectivityManager shadow and read started services from the application shadow. They also run
 * the service's onHandleIntent on the test thread against the local StubServer.
 */
package com.miui.wallpaper.service;

import static com.miui.wallpaper.receiver.ReceiversTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.miui.wallpaper.net.DownloadManager2;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.versioncheck.GrayVersionCheckerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
	/**
	 * Action counted by updates(); one such broadcast is expected per refresh whose feed changed.
	 */
	private static final String DATA_UPDATA = "com.miui.wallpaper.intent.action.DATA_UPDATA";
	/**
	 * Compared against the class names in started service intents.
	 */
	private static final String REFRESH = RequestLastestImagesService.class.getName();
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.useProxy();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the type changes between calls; state, subtype and availability stay fixed, so the
		// receiver's choice rests on Wi-Fi against mobile.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Sends the connectivity broadcast and returns the services the receiver started. */
	private List<String> connectivityChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The receiver runs on the main looper, so its service starts are recorded only after this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<String>();
		// getNextStartedService removes each intent it returns, so the loop drains the queue and
		// the next call sees only new starts.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		return started;
	}

	private int updates() {
		int n = 0;
		// The shadow keeps every broadcast sent during the test, so this count is cumulative
		// across refreshes.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += DATA_UPDATA.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Runs the service's work as its worker thread would, then waits for the feed's answer. */
	private void refresh() throws Exception {
		// Counting first lets the wait tell this refresh's feed request from earlier ones.
		final int asked = server.requests("/thm/millionwp/subjectV2").size();
		Intent start = new Intent(app, RequestLastestImagesService.class);
		RequestLastestImagesService service = Robolectric.buildService(RequestLastestImagesService.class, start).create().get();
		// Called directly, so the service's work runs on the test thread instead of its worker
		// thread.
		service.onHandleIntent(start);
		// The wait also needs DownloadManager2 to be idle, so that the preloads are done before
		// picture requests are counted.
		waitFor(() -> server.requests("/thm/millionwp/subjectV2").size() > asked
				&& !DownloadManager2.getInstance(app).hasActiveWork());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean asked(String suffix) {
		// Scans every logged request for a path with the given ending, so callers pass just the
		// file part, such as /wp/w001.jpg.
		for (StubServer.Request r : server.requests("/")) {
			if (r.path.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void refreshOnWifiPreloadsAChangedFeedAndSkipsAnUnchangedOne() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(connectivityChanged().contains(REFRESH));

		long before = System.currentTimeMillis();
		refresh();
		StubServer.Request feed = server.requests("/thm/millionwp/subjectV2").get(0);
		assertEquals("14", feed.param("count"));
		long time = AppPrefs.getRequestRecUrlsTime(app);
		int hash = AppPrefs.getRequestUrlsHash(app);
		assertTrue(time >= before);
		assertTrue(hash != 0);
		// A changed feed gives exactly one DATA_UPDATA broadcast.
		assertEquals(1, updates());
		// the first subject's thumbnails, its first item's lock-screen and large pictures
		waitFor(() -> AppPrefs.getHomePagerUrl(app).endsWith("/wp/w001-lock.jpg"));
		assertTrue(AppPrefs.getHomePagerUrl(app).startsWith("http://img.market.example/jpeg/w"));
		waitFor(() -> asked("/wp/w001.jpg") && asked("/wp/w002.jpg") && asked("/wp/w003.jpg") && asked("/wp/w004.jpg"));
		// Preloading stops after the first subject, so w005 must not be asked for.
		assertFalse("nothing of the second subject", asked("/wp/w005.jpg"));

		// the same feed again: a forced refresh gets the whole answer, whose first subject is unchanged
		int pictures = server.requests("/jpeg").size();
		refresh();
		// The second refresh does reach the server, yet the same hash means an unchanged answer:
		// the update count stays at one and no new /jpeg request is made.
		assertEquals(2, server.requests("/thm/millionwp/subjectV2").size());
		assertEquals(hash, AppPrefs.getRequestUrlsHash(app));
		assertEquals(1, updates());
		assertEquals(pictures, server.requests("/jpeg").size());
	}

	@Test
	public void refreshStartsOnlyOnWifiAndAtMostHourly() {
		network(ConnectivityManager.TYPE_MOBILE);
		List<String> started = connectivityChanged();
		assertFalse(started.contains(REFRESH));
		assertTrue("the version check runs on any network",
				started.contains(GrayVersionCheckerService.class.getName()));

		network(ConnectivityManager.TYPE_WIFI);
		// 50 minutes since the last refresh is under the hour, so no start; the next check, at 61
		// minutes, is over it.
		AppPrefs.setRequestRecUrlsTime(System.currentTimeMillis() - 50 * 60 * 1000, app);
		assertFalse(connectivityChanged().contains(REFRESH));
		AppPrefs.setRequestRecUrlsTime(System.currentTimeMillis() - 61 * 60 * 1000, app);
		assertTrue(connectivityChanged().contains(REFRESH));
	}
}
