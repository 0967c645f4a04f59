/*
 * Base for full-screen activities whose pages are fragments in a ViewPager with id
 * android.R.id.tabcontent. Subclasses supply the layout, the tab count and each tab's tag, title
 * and fragment. onCreate applies the window flags, sets the layout and calls initialize, which
 * picks the starting tab and builds the pager. Page swipes reach onPageSelected and pass through
 * selectTab. selectTab keeps mCurrentTab, any action bar selection and the options menu in step,
 * then calls the onTabSelected hook.
 */
package com.miui.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.miui.wallpaper.versioncheck.GrayVersionCheckerService;

import java.util.ArrayList;

public abstract class TabbedActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Raw list holding one TabItem per tab in position order, rebuilt by setupTabs and read by
	 * getFragment.
	 */
	protected ArrayList fragmentInfos = new ArrayList();
	protected int tabCount;
	protected ActionBar actionBar;
	protected PreviewPagerAdapter pagerAdapter;
	protected ViewPager viewPager;
	protected int mCurrentTab;

	protected abstract int getLayoutId();

	protected abstract int getTabCount();

	protected abstract String getTabTag(int paramInt);

	protected abstract String getTabTitle(int paramInt);

	protected abstract Fragment createFragment(int paramInt, String paramString,
			FragmentManager fragmentManager);

	@Override
	public void onPageScrollStateChanged(int paramInt) {
	}

	@Override
	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
	}

	@Override
	public void onPageSelected(int paramInt) {
		selectTab(paramInt, false);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Requests no title bar and full screen. Both must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must contain a ViewPager with id android.R.id.tabcontent, which setupTabs
		// looks up.
		setContentView(getLayoutId());
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version check service is started on every resume, not only the first.
		startService(new Intent(this, GrayVersionCheckerService.class));
	}

	protected void initialize() {
		this.tabCount = getTabCount();
		// With zero or fewer tabs, no pager or fragments are set up and viewPager stays null.
		if (this.tabCount > 0) {
			this.mCurrentTab = getInitialTab();
			// An out-of-range start tab, for example 3 when tabCount is 3, falls back to 0.
			if (!isValidTab(this.mCurrentTab)) {
				this.mCurrentTab = 0;
			}
			setupTabs();
		}
	}

	/**
	 * Subclasses override this to open on another tab; initialize checks the value.
	 */
	protected int getInitialTab() {
		return 0;
	}

	private void setupTabs() {
		FragmentManager localFragmentManager = getSupportFragmentManager();
		FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();
		this.viewPager = ((ViewPager) findViewById(android.R.id.tabcontent));
		this.pagerAdapter = new PreviewPagerAdapter(this);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);

		this.fragmentInfos.clear();
		for (int i = 0; i < this.tabCount; i++) {
			String tag = getTabTag(i);
			// reuse a fragment restored by the fragment manager if there is one
			Fragment localFragment = localFragmentManager.findFragmentByTag(tag);
			if (localFragment == null) {
				localFragment = createFragment(i, tag, localFragmentManager);
				localFragmentTransaction.add(android.R.id.tabcontent, localFragment, tag);
			}
			// Found or created, each fragment is cast to AbstractPageFragment, so createFragment
			// must return that type or this throws ClassCastException.
			this.fragmentInfos
					.add(new TabItem((AbstractPageFragment) localFragment, i,
							getTabTitle(i)));
			// Every fragment, restored or new, ends this loop detached.
			localFragmentTransaction.detach(localFragment);
		}
		localFragmentTransaction.commitAllowingStateLoss();
		// Runs the commit immediately, so all adds and detaches are done before setCurrentItem
		// below.
		localFragmentManager.executePendingTransactions();
		// If this reports the page through onPageSelected, selectTab finds it equal to mCurrentTab
		// and does nothing.
		this.viewPager.setCurrentItem(this.mCurrentTab);
	}

	final Fragment getFragment(int position) {
		// Throws for positions outside 0 to tabCount - 1, including any call when no tabs were set
		// up.
		if (!isValidTab(position)) {
			throw new IllegalArgumentException("position: " + position);
		}
		return ((TabItem) this.fragmentInfos.get(position)).fragment;
	}

	private void selectTab(int position, boolean animation) {
		// An invalid index or the already current tab is ignored, so the menu and onTabSelected
		// are not triggered again.
		if ((isValidTab(position)) && (position != this.mCurrentTab)) {
			this.mCurrentTab = position;
			if ((this.actionBar != null)
					&& (position != this.actionBar.getSelectedNavigationIndex())) {
				this.actionBar.setSelectedNavigationItem(position);
			}
			// onPageSelected passes false because the pager already shows that page.
			if (animation) {
				this.viewPager.setCurrentItem(position, true);
			}
			invalidateOptionsMenu();
			onTabSelected(position);
		}
	}

	/**
	 * Hook for subclasses, called only when the current tab actually changes.
	 */
	protected void onTabSelected(int position) {
	}

	private boolean isValidTab(int position) {
		return (position >= 0) && (position < this.tabCount);
	}
}
