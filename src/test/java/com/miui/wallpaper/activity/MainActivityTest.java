/*
 * Checks MainActivity's tab bar, back key and options menu, and a TitleIndicator built on its own.
 * The first test swaps each TabItem's callback for a recorder that appends what the activity calls
 * on it, so the order of selected, shown and hidden calls can be compared as one string. barLeft
 * draws the window frame by frame onto a canvas that records the bounds of the path painted in the
 * bar colour, which gives the bar's place once the pager has finished scrolling. The back test
 * swaps the SecurityManager so that the process exit turns into an exception the test catches.
 */
package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.host.AppLauncher;
import com.miui.wallpaper.versioncheck.GrayVersionCheckerActivity;
import com.miui.wallpaper.view.TitleIndicator;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends MainScreenTestBase {

    /** Stands in for tab i's page and writes down what the activity tells it. */
    static AbstractPageFragment recorder(final int i, final StringBuilder told) {
        // Only the three visibility callbacks record anything; the load, listener and refresh
        // hooks do nothing.
        return new AbstractPageFragment() {
            public void loadData() {
            }

            public void initListeners() {
            }

            public void refresh() {
            }

            public void onPageSelected() {
                // Each entry ends with a space, so the expected string ends with one too.
                told.append("selected" + i + " ");
            }

            public void onPageShown() {
                told.append("shown" + i + " ");
            }

            public void onPageHidden() {
                told.append("hidden" + i + " ");
            }
        };
    }

    @Test
    public void tabsShowTheirTitlesFollowTapsAndSwipesAndTellTheirPages() {
        start();
        TitleIndicator indicator = activity.titleIndicator;
        String[] titles = {"Recommended", "All", "Liked"};
        StringBuilder told = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // The titles are read from each tab's tab_title view, in tab order.
            assertEquals(titles[i], ((TextView) indicator.getChildAt(i).findViewById(R.id.tab_title)).getText());
            ((TabItem) activity.fragmentInfos.get(i)).callback = recorder(i, told);
        }
        // Tab 0 is selected at the start.
        assertTrue(indicator.getChildAt(0).isSelected());

        // A tap on the second title moves the pager to it and moves the selection.
        indicator.getChildAt(1).performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
        // a swipe to the third page, come to rest
        activity.viewPager.setCurrentItem(2, false);
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(1).isSelected());
        indicator.getChildAt(0).performClick();
        activity.viewPager.setCurrentItem(1, false);
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Traced: tapping tab 1 gives selected1; setCurrentItem(2) gives selected2 shown2; tapping
        // tab 0 gives selected0; setCurrentItem(1) gives selected1 hidden2 shown1. The taps record
        // only a selection, and shown and hidden appear only when the pager jumps.
        assertEquals("selected1 selected2 shown2 selected0 selected1 hidden2 shown1 ", told.toString());
    }

    /**
     * Shows frames for 800 ms, as the display does, so that a pager scroll runs to its end: the
     * left edge of the bar then drawn in the indicator's colour, or -1.
     */
    float barLeft() {
        // left starts at -1 and stays there if no path in the bar colour is drawn.
        RectF bar = new RectF(-1, 0, 0, 0);
        // Only drawPath is overridden, so paths are the only thing captured from the 320 by 470
        // frame.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // computeBounds overwrites bar on every match, so the last bar drawn wins.
                if (paint.getColor() == 0xFF1565C0) {
                    path.computeBounds(bar, true);
                }
            }
        };
        // 50 frames of 16 ms make 800 ms; after each draw the looper's clock moves on by one
        // frame, so the scroll advances between frames.
        for (int frame = 0; frame < 50; frame++) {
            activity.getWindow().getDecorView().draw(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return bar.left;
    }

    /** Real pixels and text metrics, as the screen draws them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarUnderTheSelectedTitleFollowsThePagerAndTitlesKeepToOneLine() throws Exception {
        // a phone that is touched is in touch mode, where nothing holds the focus
        new Instrumentation().setInTouchMode(true);
        AppLauncher.warmUpNativeGraphics();
        start();
        TitleIndicator indicator = activity.titleIndicator;
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.tab_padding);
        // The bar moves across the indicator's width less the padding on both sides, split into
        // three; for example, a 320 px indicator with 10 px padding gives (320 - 20) / 3 = 100 px
        // per tab.
        float tabWidth = (indicator.getWidth() - 2 * padding) / 3f;
        // At the start the bar sits at the left padding; 0.5 px allows for rounding.
        assertEquals(padding, barLeft(), 0.5f);
        // Going 2, 1, 0 makes every step move the bar; the expected left is padding + tab *
        // tabWidth, which is 10 + 2 * 100 = 210 in the example above.
        for (int tab : new int[] {2, 1, 0}) {
            indicator.getChildAt(tab).performClick();
            assertEquals(padding + tab * tabWidth, barLeft(), 0.5f);
            // the selected title is the larger
            assertEquals(1, ((TextView) indicator.getChildAt(tab).findViewById(R.id.tab_title)).getLineCount());
        }
    }

    @Test
    public void backShowsTheExitToastAndASecondBackWithin2sLeaves() {
        start();
        // Only ACTION_DOWN is sent; the first one shows the exit toast and leaves the activity
        // running.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the app ends its process on leaving; the test's JVM must stay
        SecurityManager previous = System.getSecurityManager();
        // Allows every permission check but turns System.exit into a SecurityException that
        // carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second back within 2 s must call System.exit(0), which ends here as the caught
            // exception; fail() runs only if no exit was tried.
            activity.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored even when an assertion fails, so later tests can
            // exit again.
            System.setSecurityManager(previous);
        }
        // The activity must also be finishing after the exit attempt.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenusUpdateItemOpensTheVersionChecker() {
        start();
        activity.openOptionsMenu();
        // Clicks the menu item whose id is 1, which must start the version checker.
        shadowOf(activity).clickMenuItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrayVersionCheckerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MainActivity", intent.getStringExtra("from_where"));
    }

    @Test
    public void anIndicatorWithoutTextSizesKeepsItsTitlesReadable() {
        // A bare indicator built on the application, outside any activity layout.
        TitleIndicator indicator = new TitleIndicator(RuntimeEnvironment.getApplication());
        // Two TabItems with no fragment and a fresh ViewPager are enough for setTabs to build the
        // title views.
        indicator.setTabs(1, Arrays.asList(new TabItem(null, 0, "One"), new TabItem(null, 1, "Two")),
                new ViewPager(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 2; i++) {
            // Any size above zero passes; zero would mean the titles cannot be read.
            assertTrue(((TextView) indicator.getChildAt(i).findViewById(R.id.tab_title)).getTextSize() > 0);
        }
    }
}
