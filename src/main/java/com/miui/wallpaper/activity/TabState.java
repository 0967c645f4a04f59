/*
 * The tabs of MainActivity in pager order. fromInt maps index 0 to REC, 1 to ALL and 2 to LIKE by
 * ordinal, and throws IllegalArgumentException for any other index.
 */
package com.miui.wallpaper.activity;

public enum TabState {
    REC, ALL, LIKE;

    public static TabState fromInt(int i) {
        TabState result = null;
        if (REC.ordinal() == i) {
            result = REC;
        } else if (ALL.ordinal() == i) {
            result = ALL;
        } else if (LIKE.ordinal() == i) {
            result = LIKE;
        } else {
            throw new IllegalArgumentException("Invalid value for tab state: " + i);
        }
        return result;
    }
}
