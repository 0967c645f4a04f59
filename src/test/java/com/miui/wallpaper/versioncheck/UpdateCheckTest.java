/*
 * Checks the in-app version check. GrayVersionCheckerActivity asks the server for a newer version
 * and then shows its notes, a retry, a download and an ignore choice. GrayVersionCheckerService
 * posts an update notification at most once a day. The StubServer's update version and failing
 * switch decide each answer. AppPrefs' last check date and ignored version carry state between the
 * activity and the daily check, so the tests set the date to an old day to force another request.
 * Downloads run through DownloadManager2, and the tests add a ProgressListener before each click
 * and remove it in a finally.
 */
package com.miui.wallpaper.versioncheck;

import static com.miui.wallpaper.receiver.ReceiversTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.net.DownloadManager2;
import com.miui.wallpaper.net.ProgressListener;
import com.miui.wallpaper.util.AppPrefs;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Expected in desc_textview once the server reports a newer version.
	 */
	private static final String NOTES = "New subjects every week. Faster previews.";
	private StubServer server;
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.useProxy();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private GrayVersionCheckerActivity open(Intent intent) {
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(GrayVersionCheckerActivity.class, intent).setup().get();
	}

	private GrayVersionCheckerActivity openFromMenu() {
		// from_where MainActivity opens the check as from the menu, where the ignore button,
		// rightTextView, stays hidden.
		return open(new Intent(app, GrayVersionCheckerActivity.class).putExtra("from_where", "MainActivity"));
	}

	private static String text(GrayVersionCheckerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(GrayVersionCheckerActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void checkFromMenuShowsTheNewVersionsNotes() throws Exception {
		// The app sends currentVersion 1 (asserted below), so version 2 counts as an update.
		server.setUpdateVersion(2);
		ActivityController<GrayVersionCheckerActivity> c = Robolectric.buildActivity(GrayVersionCheckerActivity.class,
				new Intent(app, GrayVersionCheckerActivity.class).putExtra("from_where", "MainActivity")).create();
		GrayVersionCheckerActivity a = c.get();
		// Checked right after create(): the checking text and progress are already set before
		// start and resume.
		assertEquals(app.getString(R.string.checking_update_tips), text(a, R.id.updateStateTxt));
		assertTrue(shown(a, R.id.progress));
		c.start().resume().visible();
		waitFor(() -> shown(a, R.id.btn_ok));
		assertEquals(NOTES, text(a, R.id.desc_textview));
		assertEquals(app.getString(R.string.confirm_update), text(a, R.id.btn_ok));
		// Once the notes show, the state row is hidden.
		assertFalse(shown(a, R.id.lay_update_state));
		assertFalse("no ignore from the menu", shown(a, R.id.rightTextView));
		List<StubServer.Request> asked = server.requests("/v2/user/0/grayupgarde");
		assertEquals(1, asked.size());
		assertEquals("1", asked.get(0).param("currentVersion"));
		// A successful check stores today's date in yyyy-MM-dd form.
		assertEquals(GrayVersionCheckerService.formatDate("yyyy-MM-dd"), AppPrefs.getLastVersionCheckDate(app));
	}

	@Test
	public void checkShowsLatestOrTryAgainAndTappingChecksAgain() throws Exception {
		// Version 1 matches the current one, so the check ends on the latest-version text and
		// shows no OK button.
		server.setUpdateVersion(1);
		GrayVersionCheckerActivity latest = openFromMenu();
		waitFor(() -> text(latest, R.id.updateStateTxt).equals(app.getString(R.string.latest_version_tips)));
		assertFalse(shown(latest, R.id.btn_ok));

		// An old date gives a value to compare against, showing whether the failed check below
		// writes the date.
		AppPrefs.setLastVersionCheckDate(app, "1000-01-01");
		server.setUpdateVersion(2);
		server.setFailing(true);
		GrayVersionCheckerActivity a = openFromMenu();
		waitFor(() -> text(a, R.id.updateStateTxt).equals(app.getString(R.string.try_again)));
		assertFalse(shown(a, R.id.progress));
		assertEquals("a failed check is not stored", "1000-01-01", AppPrefs.getLastVersionCheckDate(app));

		server.setFailing(false);
		// Tapping the state text after a failure checks again at once: the checking text and
		// progress return before the answer does.
		a.findViewById(R.id.updateStateTxt).performClick();
		assertEquals(app.getString(R.string.checking_update_tips), text(a, R.id.updateStateTxt));
		assertTrue(shown(a, R.id.progress));
		waitFor(() -> shown(a, R.id.btn_ok));
		assertEquals(NOTES, text(a, R.id.desc_textview));
	}

	@Test
	public void downloadShowsProgressAndRefusesThePackageSignedOtherwise() throws Exception {
		GrayVersionCheckerActivity a = openFromMenu();
		waitFor(() -> shown(a, R.id.btn_ok));
		final Notification[] seen = new Notification[1];
		// finished[0] says the download ended and finished[1] holds its ok flag; arrays let the
		// anonymous listener write them.
		final boolean[] finished = new boolean[2];
		// Told before the app's listener, so the progress notification is still up at the end.
		ProgressListener watcher = new ProgressListener() {
			public void onStart(Context c, String url, long done, long total) {
			}

			public void onProgress(Context c, String url, long done, long total) {
			}

			public void onFinished(Context c, String url, String path, boolean ok, boolean stored) {
				// Captured inside onFinished because after the looper idles the progress
				// notification is gone, as asserted below.
				seen[0] = shadowOf(nm).getNotification(1011);
				finished[1] = ok;
				// finished[0] is set last, so when the wait sees it the ok flag is already
				// written.
				finished[0] = true;
			}
		};
		DownloadManager2.getInstance(app).addListener(watcher);
		try {
			a.findViewById(R.id.btn_ok).performClick();
			// Clicking twice still leads to a single package request, as the count below shows.
			a.findViewById(R.id.btn_ok).performClick();
			assertTrue(a.isFinishing());
			waitFor(() -> finished[0]);
		} finally {
			DownloadManager2.getInstance(app).removeListener(watcher);
		}
		assertEquals("one download", 1, server.requests("/download/app-2.apk").size());
		assertTrue("the download itself succeeded", finished[1]);
		assertNotNull(seen[0]);
		View view = seen[0].contentView.apply(app, new FrameLayout(app));
		String percent = ((TextView) view.findViewById(R.id.percent)).getText().toString();
		// The percent must be 1% to 99%: 7% or 42% match, while 0% and 100% do not.
		assertTrue(percent, percent.matches("[1-9][0-9]?%"));

		shadowOf(Looper.getMainLooper()).idle();
		// Though the transfer itself succeeded, idling the looper then removes notification 1011,
		// shows the download_failed toast and starts no installer activity.
		assertNull("progress notification removed", shadowOf(nm).getNotification(1011));
		assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertNull("nothing handed to the installer", shadowOf(app).getNextStartedActivity());
		// isDownloading is static and must be back to false once the download has ended.
		assertFalse(GrayVersionCheckerActivity.isDownloading);
	}

	@Test
	public void aPackageAnsweredWithAnErrorIsAFailedDownload() throws Exception {
		GrayVersionCheckerActivity a = openFromMenu();
		waitFor(() -> shown(a, R.id.btn_ok));
		// Failing is switched on only after the check has answered, so only the package request
		// fails.
		server.setFailing(true);
		// A Boolean array starts as null, so the wait can tell "no result yet" from a false
		// result.
		final Boolean[] ok = new Boolean[1];
		ProgressListener watcher = new ProgressListener() {
			public void onStart(Context c, String url, long done, long total) {
			}

			public void onProgress(Context c, String url, long done, long total) {
			}

			public void onFinished(Context c, String url, String path, boolean success, boolean stored) {
				ok[0] = success;
			}
		};
		DownloadManager2.getInstance(app).addListener(watcher);
		try {
			a.findViewById(R.id.btn_ok).performClick();
			waitFor(() -> ok[0] != null);
		} finally {
			DownloadManager2.getInstance(app).removeListener(watcher);
		}
		assertFalse("the server's error page is no package", ok[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
	}

	private Notification runDailyCheck() {
		Intent start = new Intent(app, GrayVersionCheckerService.class);
		GrayVersionCheckerService service = Robolectric.buildService(GrayVersionCheckerService.class, start).create().get();
		// Runs on the test thread; the notification is then looked up under the layout id as its
		// notification id.
		service.onHandleIntent(start);
		return shadowOf(nm).getNotification(R.layout.activity_grayversionchecker);
	}

	@Test
	public void dailyCheckPostsTheUpdateNotificationOncePerDay() throws Exception {
		// No network is set here, yet the connectivity broadcast still starts the version check
		// service.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GrayVersionCheckerService.class.getName(), started.getComponent().getClassName());

		Notification n = runDailyCheck();
		assertNotNull(n);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GrayVersionCheckerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("GrayVersionCheckerService", open.getStringExtra("from_where"));
		// The version_update_log extra carries the server's answer, which names toVersion 2.
		assertTrue(open.getStringExtra("version_update_log").contains("\"toVersion\":2"));
		assertEquals(GrayVersionCheckerService.formatDate("yyyy-MM-dd"), AppPrefs.getLastVersionCheckDate(app));

		nm.cancelAll();
		// Today's stored date makes this run skip the request, so the server count stays at one.
		assertNull("checked today already", runDailyCheck());
		assertEquals(1, server.requests("/v2/user/0/grayupgarde").size());

		AppPrefs.setLastVersionCheckDate(app, "1000-01-01");
		server.setUpdateVersion(1);
		// With an old date the server is asked again, but version 1 is not newer, so nothing is
		// posted.
		assertNull("no newer version", runDailyCheck());
		assertEquals(2, server.requests("/v2/user/0/grayupgarde").size());
	}

	@Test
	public void theNotificationReachingTheOpenCheckShowsItsUpdate() throws Exception {
		Intent fromNotification = shadowOf(runDailyCheck().contentIntent).getSavedIntent();
		ActivityController<GrayVersionCheckerActivity> c = Robolectric.buildActivity(GrayVersionCheckerActivity.class,
				new Intent(app, GrayVersionCheckerActivity.class).putExtra("from_where", "MainActivity")).setup();
		GrayVersionCheckerActivity a = c.get();
		waitFor(() -> shown(a, R.id.btn_ok));
		assertFalse(shown(a, R.id.rightTextView));
		// newIntent hands the notification's intent to the activity already open, which then shows
		// the ignore button.
		c.newIntent(fromNotification);
		assertTrue("the notification's update can be ignored", shown(a, R.id.rightTextView));
	}

	@Test
	public void ignoringFromTheNotificationKeepsTheDailyCheckQuiet() throws Exception {
		Intent open = shadowOf(runDailyCheck().contentIntent).getSavedIntent();
		nm.cancelAll();
		// Opened from the notification's intent, the ignore button shows at once, before the
		// server's answer arrives.
		GrayVersionCheckerActivity a = open(open);
		assertTrue(shown(a, R.id.rightTextView));
		assertEquals(app.getString(R.string.ignore), text(a, R.id.rightTextView));
		waitFor(() -> NOTES.equals(text(a, R.id.desc_textview)));
		a.findViewById(R.id.rightTextView).performClick();
		assertTrue(a.isFinishing());
		// Ignoring stores version 2 as the ignored version and closes the activity.
		assertEquals(2, AppPrefs.getIgnoredVersion(app));

		AppPrefs.setLastVersionCheckDate(app, "1000-01-01");
		assertNull(runDailyCheck());
		// The ignored version is still asked for but posts nothing; only a later version, 3, is
		// announced.
		assertEquals("asked, but stays quiet", 2, server.requests("/v2/user/0/grayupgarde").size());
		server.setUpdateVersion(3);
		AppPrefs.setLastVersionCheckDate(app, "1000-01-01");
		assertNotNull("a later version is announced", runDailyCheck());
	}
}
