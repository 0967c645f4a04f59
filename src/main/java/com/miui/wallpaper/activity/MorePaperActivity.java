package com.miui.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.view.TitleIndicator;

public class MorePaperActivity extends TabbedActivity {
	protected TitleIndicator titleIndicator;
	protected int previousTab = -1;
    
	@Override
	protected Fragment createFragment(int id, String name,
			android.support.v4.app.FragmentManager fragmentManager) {
		Fragment fragment = null;
		// Tab ids 0 and 1 are ALL and LIKE, whose ordinals are one more, so the fragment is never null.
		switch(TabState.fromInt(id + 1)){
		case ALL:
			fragment = new ListPage();
			break;
		case LIKE:
			fragment = new LikePage();
			break;	
		}
		return fragment;
	}

	@Override
	protected int getTabCount() {
		// The tab count follows the enum, less REC. A new TabState value also needs cases in
		// createFragment, getTabTitle and fromInt.
		return TabState.values().length - 1;
	}

	@Override
	protected String getTabTitle(int id) {
		String title = null;
			switch(TabState.fromInt(id + 1)){
			case ALL:
				title = this.getResources().getString(R.string.all_paper_tile);
				break;
			case LIKE:
				title = this.getResources().getString(R.string.like_paper_tile);
				break;	
			}
		return title;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected String getTabTag(int index) {
		return TabState.fromInt(index + 1).name();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleIndicator = (TitleIndicator)findViewById(R.id.pagerindicator);		
		titleIndicator.setTabs(mCurrentTab, fragmentInfos, viewPager);		
		if (actionBar != null)
			actionBar.hide();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
		// Turns page index plus in-page pixel offset into one absolute scroll position for the
		// indicator. For example, width 720, getPageMargin() 0, position 1 and offset 100 give 820.
		titleIndicator.setScrollOffset((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
	  
	   for (int i = 0; i < fragmentInfos.size(); i++) {
		   if (((TabItem)fragmentInfos.get(i)).callback != null)
			   ((TabItem)fragmentInfos.get(i)).callback.onPageScrolling();   
	   }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// previousTab starts at -1, so the first settle only shows the current tab. The range
			// check skips hiding for -1.
			if (previousTab != mCurrentTab) {
				if (previousTab >= 0 && previousTab < fragmentInfos.size()) {
					if (((TabItem)fragmentInfos.get(previousTab)).callback != null)
						((TabItem)fragmentInfos.get(previousTab)).callback.onPageHidden();
				}
			}
			if (mCurrentTab != previousTab) {
				if (((TabItem)fragmentInfos.get(mCurrentTab)).callback != null)
					((TabItem)fragmentInfos.get(mCurrentTab)).callback.onPageShown();
			}
			// Updated only when the pager is at rest, so onPageHidden and onPageShown fire once per
			// settled move rather than on every scroll frame.
			previousTab = mCurrentTab;
		}
	}

	@Override
	public void onTabSelected(int tab) {	
		titleIndicator.selectTab(tab);
		// Set here before the pager settles, so onPageScrollStateChanged compares the new tab against
		// previousTab.
		mCurrentTab = tab;
		if (((TabItem)fragmentInfos.get(tab)).callback != null)
			((TabItem)fragmentInfos.get(tab)).callback.onPageSelected();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Image work stays paused while the activity is not in front. onResume undoes it.
		ImageWorker.getInstance(this).setPauseWork(true);
		ImageWorker.getInstance(this).flushCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImageWorker.getInstance(this).setPauseWork(false);
	}
}
