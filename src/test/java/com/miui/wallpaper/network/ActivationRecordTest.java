/*
 * Checks the once-a-day activation record that the app posts to the server's /tracks path when
 * HomeActivity starts, against a local StubServer reached through the proxy. Each test starts
 * HomeActivity, waits on the stored record time or on the server's logged requests, then checks
 * the posted record's signature and decodes its JSON fields. The static TrackingHelper.retryCount
 * and the shared preferences carry state from one start to the next within a test. For that reason
 * setUp resets the counter and moves the framework clock onto today before any start.
 */
package com.miui.wallpaper.network;

import static com.miui.wallpaper.activity.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.miui.wallpaper.activity.HomeActivity;
import com.miui.wallpaper.util.AppPrefs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationRecordTest {
	private StubServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		server.useProxy();
		context = RuntimeEnvironment.getApplication();
		// retryCount is static, so a count left by an earlier test would otherwise show up in this
		// test's first record.
		TrackingHelper.retryCount = 0;
		// Robolectric's framework clock (Time.setToNow) starts at 1970; the app's own
		// System.currentTimeMillis is the real one. Put both on today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void startSplash() {
		// setup() takes the activity through create, start, resume and visible; each test counts
		// on this start to post the record.
		Robolectric.buildActivity(HomeActivity.class).setup();
	}

	private List<StubServer.Request> records() {
		// Only requests logged under /tracks count as records; the splash's feed requests go to
		// the same server.
		return server.requests("/tracks");
	}

	/** Checks the signature and returns the decoded JSON value. */
	private JSONObject checkRecord(StubServer.Request record) throws Exception {
		assertEquals("POST", record.method);
		assertEquals("miui_wallpaper", record.param("t"));
		String value = record.param("value");
		// signParams: the parameters in name order, the secret, Base64, then upper-case MD5
		String signed = "t=miui_wallpaper&value=" + value + "&" + ReflectionHelpers.getStaticField(TrackingHelper.class, "NEW_SECRET_KEY");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(Base64.getEncoder().encode(signed.getBytes(StandardCharsets.UTF_8)));
		// %032X keeps leading zeros: a digest whose first byte is 0x0A gives a BigInteger whose
		// hex begins with A, padded back to 0A. The signum 1 makes BigInteger read the digest as
		// unsigned.
		assertEquals(String.format("%032X", new BigInteger(1, md5)), record.param("s"));
		assertTrue(record.body.startsWith("t=miui_wallpaper&value="));
		// The value parameter is Base64 of the JSON record, so decoding it gives the fields the
		// tests compare.
		return new JSONObject(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
	}

	private void waitForNoRecordBeyond(int count) throws InterruptedException {
		// Nothing signals that no record is coming, so this idles the main looper 25 times with 20
		// ms sleeps, about half a second, before counting.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, records().size());
	}

	@Test
	public void firstStartOfTheDayPostsOneRecordAndASecondStartNone() throws Exception {
		startSplash();
		// The time is stored only after a successful post (the failure test sees 0 after a failed
		// one), so this wait also covers the request.
		waitFor("the record to be stored", () -> AppPrefs.getActiveRecordTime(context) > 0);
		assertEquals(1, records().size());
		JSONObject json = checkRecord(records().get(0));
		assertEquals("wallpaper_active", json.getString("log_type"));
		assertEquals(Build.MODEL, json.getString("device"));
		assertEquals(AppPrefs.getGuidUuid(context), json.getString("uuid"));
		assertEquals("0", json.getString("retry_count"));

		startSplash();
		// The second feed request shows the second start got far enough that it would have posted;
		// the record count must still be one.
		waitFor("the second splash's feed", () -> server.requests("/thm/millionwp/subjectV2").size() >= 2);
		waitForNoRecordBeyond(1);
	}

	@Test
	public void aRecordFromYesterdayDoesNotCountForToday() throws Exception {
		// A time 24 hours back lies on an earlier day, so this start must post a new record.
		context.getSharedPreferences("wallpaper_prefs", 0).edit()
				.putLong("active_record_miui", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
		startSplash();
		waitFor("a record", () -> records().size() == 1);
	}

	@Test
	public void failedPostRaisesRetryCountAndTheNextRecordCarriesIt() throws Exception {
		server.setFailing(true);
		startSplash();
		// A failed post raises retryCount instead of storing a record time.
		waitFor("the failure to be counted", () -> TrackingHelper.retryCount == 1);
		assertEquals(1, records().size());
		assertEquals(0, AppPrefs.getActiveRecordTime(context));

		server.setFailing(false);
		startSplash();
		waitFor("the second record to succeed", () -> AppPrefs.getActiveRecordTime(context) > 0);
		assertEquals(2, records().size());
		// The next record carries the earlier failure count as a string, and its success puts the
		// counter back to zero.
		assertEquals("1", checkRecord(records().get(1)).getString("retry_count"));
		assertEquals(0, TrackingHelper.retryCount);
	}
}
