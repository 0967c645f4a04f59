/*
 * Holds a wallpaper group's public fields and computes one hash for the whole group from its
 * items' URLs.
 */
package com.miui.wallpaper.model;

import java.util.ArrayList;

public class WallpaperGroup {

    public int type = 0;
    public String name;
    public String downloadUrlRoot;
    public long time;
    public int count;
    public ArrayList items;


    /**
     * The result is the sum of each item's URL String hash, so item order does not change it. No
     * group, no item list or an empty list gives -1. Null items and null URLs are skipped, so a
     * list holding only those gives 0. Every element must be a WallpaperItem or the cast throws.
     * The sum wraps on int overflow.
     */
    public static int computeHash(WallpaperGroup group) {
        int hash = -1;
        if (group != null && group.items != null && group.items.size() > 0) {
            hash = 0;
            for (Object o : group.items) {
                WallpaperItem item = (WallpaperItem) o;
                if (item != null && item.getUrl() != null) {
                    hash += item.getUrl().hashCode();
                }
            }
        }
        return hash;
    }
}
