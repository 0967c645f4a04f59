package com.miui.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.miui.bitmapfun.ImageFetcher;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.view.TitleIndicator;

public class MorePaperActivity extends TabPagerActivity {
	protected TitleIndicator titleIndicator;
	protected int previousTab = -1;
    
	@Override
	protected Fragment createFragment(int id, String name,
			android.support.v4.app.FragmentManager fragmentManager) {
		Fragment fragment = null;
		// fromInt throws for any id other than 0 or 1, so the returned fragment is never null.
		switch(TabState.fromInt(id)){
		case ALL:
			fragment = new AllPapersFragment();
			break;
		case LIKE:
			fragment = new LikePapersFragment();
			break;	
		}
		return fragment;
	}

	@Override
	protected int getTabCount() {
		// The tab count follows the enum. A new TabState value also needs cases here, in
		// getTabTitle and in fromInt.
		return TabState.values().length;
	}

	@Override
	protected String getTabTitle(int id) {
		String title = null;
			switch(TabState.fromInt(id)){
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
		return R.layout.more_tab;
	}

	@Override
	protected String getTabName(int index) {
		return TabState.fromInt(index).name();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleIndicator = (TitleIndicator)findViewById(R.id.pagerindicator);		
		titleIndicator.init(mCurrentTab, tabs, viewPager);		
		actionBar.hide();
	}

	@Override
	public void onPageScrolled(int posistion, float position2, int offset) {	
		// Turns page index plus in-page pixel offset into one absolute scroll position for the
		// indicator. For example, width 720, bd() 0, position 1 and offset 100 give 820.
		titleIndicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * posistion + offset);
	  
	   for (int i = 0; i < tabs.size(); i++) {
		   if (((TabPageHolder)tabs.get(i)).page != null)
			   ((TabPageHolder)tabs.get(i)).page.onScrolled();   
	   }
	}

	@Override
	public void onScrollStateChanged(int state) {
		// 0: the pager has come to rest
		if (state == 0) {
			// previousTab starts at -1, so the first settle only shows the current tab. The range
			// check skips hiding for -1.
			if (previousTab != mCurrentTab) {
				if (previousTab >= 0 && previousTab < tabs.size()) {
					if (((TabPageHolder)tabs.get(previousTab)).page != null)
						((TabPageHolder)tabs.get(previousTab)).page.onHidden();
				}
			}
			if (mCurrentTab != previousTab) {
				if (((TabPageHolder)tabs.get(mCurrentTab)).page != null)
					((TabPageHolder)tabs.get(mCurrentTab)).page.onShown();
			}
			// Updated only when the pager is at rest, so onHidden and onShown fire once per
			// settled move rather than on every scroll frame.
			previousTab = mCurrentTab;
		}
	}

	@Override
	public void onTabSelected(int tab) {	
		titleIndicator.onSwitched(tab);
		// Set here before the pager settles, so onScrollStateChanged compares the new tab against
		// previousTab.
		mCurrentTab = tab;
		if (((TabPageHolder)tabs.get(tab)).page != null)
			((TabPageHolder)tabs.get(tab)).page.onSelected();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Image work stays paused while the activity is not in front. onResume undoes it.
		ImageFetcher.getInstance(this).setPauseWork(true);
		ImageFetcher.getInstance(this).flushCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImageFetcher.getInstance(this).setPauseWork(false);
	}
}
