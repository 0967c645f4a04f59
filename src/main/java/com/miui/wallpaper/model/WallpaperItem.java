/*
 * A wallpaper entry that Android can pass between components through a Parcel. Every string field
 * starts as "" rather than null. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and CREATOR rebuilds items through that constructor. The desktop and
 * lock-screen getters choose between the high-resolution URL and the URL shown on the item's page.
 */
package com.miui.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WallpaperItem implements Parcelable {

    String id = "";
    String url = "";
    String highUrl = "";
    String thumbnail = "";
    String name = "";
    /**
     * -1 marks an item whose date was never set.
     */
    long date = -1;
    int type = 0;
    String author = "";
    boolean checked = false;
    String link = "";
    String lockUrl = "";
    String highLockUrl = "";
    String bestUrl = "";

    boolean visible = false;

    public WallpaperItem() {
    }

    // highUrl, highLockUrl and visible are not part of the parcel
    public WallpaperItem(Parcel parcel) {
        // Each read must match the write at the same position in writeToParcel. A field added to
        // one method but not the other shifts every later value, so later fields are read as the
        // wrong data.
        id = parcel.readString();
        url = parcel.readString();
        thumbnail = parcel.readString();
        name = parcel.readString();
        date = parcel.readLong();
        type = parcel.readInt();
        author = parcel.readString();
        // checked is carried as an int, 1 for true and 0 for false, because it is written with
        // writeInt.
        checked = parcel.readInt() == 1;
        link = parcel.readString();
        lockUrl = parcel.readString();
        bestUrl = parcel.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBestUrl() {
        return bestUrl;
    }

    public void setBestUrl(String bestUrl) {
        this.bestUrl = bestUrl;
    }

    public String getLockUrl() {
        return lockUrl;
    }

    public void setLockUrl(String lockUrl) {
        this.lockUrl = lockUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHighUrl() {
        return highUrl;
    }

    public void setHighUrl(String highUrl) {
        this.highUrl = highUrl;
    }

    public String getHighLockUrl() {
        return highLockUrl;
    }

    public void setHighLockUrl(String highLockUrl) {
        this.highLockUrl = highLockUrl;
    }

    /**
     * The full desktop picture; an item without one (a liked one, which the WallPaper table keeps
     * without it) gives the picture its page shows.
     */
    public String getDesktopUrl() {
        // TextUtils.isEmpty also treats null as empty. So a null or "" highUrl with url "a" gives
        // "a", and a highUrl of "b" gives "b".
        return TextUtils.isEmpty(highUrl) ? url : highUrl;
    }

    /**
     * The full lock-screen picture, or else the lock-screen picture its page shows.
     */
    public String getLockscreenUrl() {
        // Works like getDesktopUrl: a null or "" highLockUrl falls back to lockUrl.
        return TextUtils.isEmpty(highLockUrl) ? lockUrl : highLockUrl;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout read by the Parcel constructor. Copies rebuilt from
        // a parcel keep their initial values: highUrl and highLockUrl are empty and visible is
        // false.
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeString(name);
        dest.writeLong(date);
        dest.writeInt(type);
        dest.writeString(author);
        // Written as 1 or 0 so the constructor can rebuild it with readInt() == 1.
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(link);
        dest.writeString(lockUrl);
        dest.writeString(bestUrl);
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds items from a Parcel, so
     * it must stay public static final.
     */
    public static final Parcelable.Creator CREATOR = new WallpaperItemCreator();
}
