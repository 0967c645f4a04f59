/*
 * A plain holder for one stored wallpaper entry: a numeric id, content, URL, date and extra
 * string. All fields are set and read through getters and setters with no checks, and they start
 * as 0 or null.
 */
package com.miui.wallpaper.model;

public class WallpaperRecord {

    long id;
    String content;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
