/*
 * Rebuilds WallpaperItem objects by passing the Parcel to the item's Parcel constructor, and makes
 * item arrays of the requested size.
 */
package com.miui.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

final class WallpaperItemCreator implements Parcelable.Creator {
    @Override
    public WallpaperItem createFromParcel(Parcel source) {
        return new WallpaperItem(source);
    }

    @Override
    public WallpaperItem[] newArray(int size) {
        return new WallpaperItem[size];
    }
}
