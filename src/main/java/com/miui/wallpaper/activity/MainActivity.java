/*
 * Main tabbed screen. It feeds the TabbedActivity base class three tabs from TabState: REC, ALL
 * and LIKE, with RecommendPage, ListPage and LikePage. It moves the title indicator as the pager
 * scrolls. It passes scroll, select, show and hide events to each tab's callback. Shown and hidden
 * are only reported once the pager is idle, using previousTab and mCurrentTab. The static visible
 * flag is true between onResume and onStop. Back exits only when pressed twice within 2 seconds.
 */
package com.miui.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.versioncheck.GrayVersionCheckerActivity;
import com.miui.wallpaper.view.TitleIndicator;

public class MainActivity extends TabbedActivity {
    protected TitleIndicator titleIndicator;
    /**
     * -1 means no tab has been shown yet. The first idle state then reports onPageShown for the
     * current tab with no matching onPageHidden.
     */
    protected int previousTab = -1;
    public static boolean visible = false;
    /**
     * Starting at 0 makes the first Back press always show the toast, because the time elapsed
     * since 0 is far over 2000 ms.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        // This uses mCurrentTab, fragmentInfos and viewPager from the base class, so it must run
        // after super.onCreate.
        titleIndicator.setTabs(mCurrentTab, fragmentInfos, viewPager);
        sendBroadcast(new Intent("com.miui.wallpaper.BOOT_COMPLETED"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        ImageWorker.getInstance(this).setPauseWork(true);
        // Besides pausing loads, the image cache is flushed each time the screen leaves the
        // foreground.
        ImageWorker.getInstance(this).flushCache();
    }

    @Override
    public void onResume() {
        super.onResume();

        ImageWorker.getInstance(this).setPauseWork(false);
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTabCount() {
        // Three tabs give indexes 0 to 2, the only values fromInt accepts.
        return TabState.values().length;
    }

    @Override
    protected String getTabTag(int tabIndex) {
        return TabState.fromInt(tabIndex).name();
    }

    @Override
    protected String getTabTitle(int tabIndex) {
        String title = null;
        // fromInt throws for any index outside 0 to 2. For valid indexes one of these cases always
        // matches, so the title is not null.
        switch (TabState.fromInt(tabIndex)) {
        case REC:
            title = getResources().getString(R.string.rec_paper_tile);
            break;
        case ALL:
            title = getResources().getString(R.string.all_paper_tile);
            break;
        case LIKE:
            title = getResources().getString(R.string.like_paper_tile);
            break;
        }
        return title;
    }

    @Override
    protected Fragment createFragment(int tabIndex, String fragmentTag, android.support.v4.app.FragmentManager fragmentManager) {
        Fragment f = null;
        switch (TabState.fromInt(tabIndex)) {
        case REC:
            f = new RecommendPage();
            break;
        case ALL:
            f = new ListPage();
            break;
        case LIKE:
            f = new LikePage();
            break;
        }
        return f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The offset is measured in pixels across all pages. Example: with width 1080, page margin
        // 0, position 1 and 300 px of drag, (1080 + 0) * 1 + 300 = 1380.
        titleIndicator.setScrollOffset((viewPager.getWidth() + viewPager.getPageMargin()) * position
                + positionOffsetPixels);
        // Every tab with a callback hears each scroll event, not just the visible one.
        for (int i = 0; i < fragmentInfos.size(); i++) {
            TabItem tabItem = (TabItem) fragmentInfos.get(i);
            if (tabItem.callback != null) {
                tabItem.callback.onPageScrolling();
            }
        }
    }

    @Override
    public void onTabSelected(int tab) {
        titleIndicator.selectTab(tab);

        // onPageScrollStateChanged compares this against previousTab once the pager is idle.
        mCurrentTab = tab;
        TabItem tabItem = (TabItem) fragmentInfos.get(tab);
        if (tabItem.callback != null) {
            tabItem.callback.onPageSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Example: a swipe from tab 0 to tab 1 reaches idle with previousTab 0 and mCurrentTab
            // 1. Tab 0 gets onPageHidden, tab 1 gets onPageShown, and previousTab becomes 1. Later
            // idle states with no tab change report nothing.
            if (previousTab != mCurrentTab && previousTab >= 0 && previousTab < fragmentInfos.size()) {
                TabItem tabItem = (TabItem) fragmentInfos.get(previousTab);
                if (tabItem.callback != null) {
                    tabItem.callback.onPageHidden();
                }
            }
            if (mCurrentTab != previousTab) {
                TabItem tabItem = (TabItem) fragmentInfos.get(mCurrentTab);
                if (tabItem.callback != null) {
                    tabItem.callback.onPageShown();
                }
            }
            previousTab = mCurrentTab;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back goes to exit() and the super handler is skipped, so the default Back handling never
        // finishes the activity here.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            exit();
            result = false;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    public void exit() {
        // Example: the first press at time t shows the toast and stores t. A press at t + 1500
        // finishes and exits the process. A press at t + 2500 shows the toast again and resets the
        // stored time.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.exit_confirm), Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

        // Item id 1 is what onOptionsItemSelected() matches below.
        menu.add(com.actionbarsherlock.view.Menu.NONE, 1, 1, R.string.menu_update_version);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            Intent intent = new Intent(this, GrayVersionCheckerActivity.class);
            // The extra carries "MainActivity", the simple class name.
            intent.putExtra("from_where", MainActivity.class.getSimpleName());
            startActivity(intent);
            break;
        default:
            break;
        }
        // Every item counts as handled, including ids other than 1.
        return true;
    }
}
