package com.miui.wallpaper.model;

/**
 * Plain holder for one stored wallpaper entry. The fields are package-private, so classes in this
 * package can set them without the setters.
 */
public class WallpaperRecord {

    long id;
    String name;
    String url;
    long date;
    String extra;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
