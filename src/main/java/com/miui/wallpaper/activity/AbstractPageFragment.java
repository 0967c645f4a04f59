package com.miui.wallpaper.activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.miui.bitmapfun.ImageWorker;

/**
 * Base for pages; subclasses supply loading, listeners, refresh and a shown hook.
 */
public abstract class AbstractPageFragment extends SherlockFragment {

    public abstract void loadData();

    public abstract void onPageShown();

    public abstract void initListeners();

    public abstract void refresh();

    /**
     * The preview leaves the shared image worker ending its loads early when it pauses; a page
     * that comes back loads again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageWorker.getInstance(getActivity()).setExitTasksEarly(false);
    }

    /**
     * What the tabbed activity tells the page: the pager moves, the page's tab was selected, the
     * page went off screen. Pages that need no notice keep these empty.
     */
    public void onPageScrolling() {
    }

    public void onPageSelected() {
    }

    public void onPageHidden() {
    }
}
