package com.miui.wallpaper.activity;

/**
 * One tab of a TabbedActivity, at position index: its page and its title. callback is the page,
 * which the activity tells when it is scrolled, selected, shown and hidden.
 */
public class TabItem {
    final AbstractPageFragment fragment;
    AbstractPageFragment callback;
    private final String title;

    public TabItem(AbstractPageFragment fragment, int index, String title) {
        this.fragment = fragment;
        this.callback = fragment;
        this.title = title;
    }

    public String getName() {
        return title;
    }

    /**
     * The tabs carry no icon; 0 tells TitleIndicator to show the title alone.
     */
    public int getIconRes() {
        return 0;
    }
}
