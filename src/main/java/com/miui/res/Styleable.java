package com.miui.res;

import com.miui.coolwallpaper.R;

/**
 * Attribute arrays read by the custom views.
 */
public class Styleable {
    /** Indices 2 to 7: text colours, text size, selected text size, indicator height, indicator colour, background colour. */
    public static final int[] Tabs = R.styleable.Tabs;
}
