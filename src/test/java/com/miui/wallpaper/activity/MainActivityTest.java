package com.miui.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.versioncheck.GrayVersionCheckerActivity;
import com.miui.wallpaper.view.TitleIndicator;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends MainScreenTestBase {

    /** Stands in for tab i's page and writes down what the activity tells it. */
    static AbstractPageFragment recorder(final int i, final StringBuilder told) {
        return new AbstractPageFragment() {
            public void loadData() {
            }

            public void initListeners() {
            }

            public void refresh() {
            }

            public void onPageSelected() {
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
            assertEquals(titles[i], ((TextView) indicator.getChildAt(i).findViewById(R.id.tab_title)).getText());
            ((TabItem) activity.fragmentInfos.get(i)).callback = recorder(i, told);
        }
        assertTrue(indicator.getChildAt(0).isSelected());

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
        assertEquals("selected1 selected2 shown2 selected0 selected1 hidden2 shown1 ", told.toString());
    }

    @Test
    public void backShowsTheExitToastAndASecondBackWithin2sLeaves() {
        start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the app ends its process on leaving; the test's JVM must stay
        SecurityManager previous = System.getSecurityManager();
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
            activity.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenusUpdateItemOpensTheVersionChecker() {
        start();
        activity.openOptionsMenu();
        shadowOf(activity).clickMenuItem(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrayVersionCheckerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MainActivity", intent.getStringExtra("from_where"));
    }
}
