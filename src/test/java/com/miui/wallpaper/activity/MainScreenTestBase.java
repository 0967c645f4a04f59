package com.miui.wallpaper.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.miui.wallpaper.download.cache.WallpaperCache;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

/**
 * Runs MainActivity against the server stand-in, which the platform proxy points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTestBase {
    StubServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.useProxy();
    }

    @After
    public void stopServer() throws Exception {
        // The next test's pages ask for the same keys, which the cache skips while pending.
        Field pending = WallpaperCache.class.getDeclaredField("pendingKeys");
        pending.setAccessible(true);
        final Set keys = (Set) pending.get(WallpaperCache.getInstance(RuntimeEnvironment.getApplication()));
        waitFor(keys::isEmpty);
        server.stop();
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    <T> T page(int tab) {
        return (T) ((TabItem) activity.fragmentInfos.get(tab)).fragment;
    }

    /** Runs the main looper until the condition holds; background work gets real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper and the background threads run for a while. */
    static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger pulling the list down from its top and letting go. */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1000; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /** Slow upward drags, at least one, until the list shows its end; each lift leaves it at rest. */
    static void scrollToEnd(AbsListView list) {
        for (int n = 0; n == 0 || n < 50 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
            for (int y = 390; y >= 50; y -= 10) {
                t += 100;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 50, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
