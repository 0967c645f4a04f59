/*
 * Caches downloaded text content by URL in the CacheContent table. save writes a WallpaperRecord
 * as a new row or over the row with its id, and getByUrl reads one back, matching the URL exactly
 * or, for subject-feed URLs, taking the newest row under the feed prefix. isCacheUrl, getUrlPrefix
 * and parseTime share one lazily built prefix. Every database access holds DbHelper.lock and
 * closes the handle before releasing the lock.
 */
package com.miui.wallpaper.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miui.wallpaper.WallpaperApplication;
import com.miui.wallpaper.db.DbHelper;
import com.miui.wallpaper.model.WallpaperRecord;

public class CacheContentDao {
    /**
     * Columns read by getByUrl. Each value is looked up by name, so a new table column must be
     * added here before it can be read.
     */
    private static final String[] PROJECTION = new String[]{
            Column._ID, Column.URL, Column.CONTENT,
            Column.DATE, Column.EXTRA};
    /**
     * Filled on the first getUrlPrefix call and reused afterwards.
     */
    private static String cachedPrefix = null;

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Table.TABLE_NAME + " (" + Column._ID
                + " INTEGER PRIMARY KEY,"
                + Column.CONTENT + " TEXT,"
                + Column.URL + " TEXT,"
                + Column.EXTRA + " TEXT,"
                + Column.DATE + " INTEGER);");
    }

    /**
     * With replace true, the row whose _id equals record.getId() is updated; if no row matches,
     * nothing is written. With replace false, a new row is inserted and the record's id is not
     * used. Nothing happens when the database is null or closed.
     */
    public static void save(WallpaperRecord record, boolean replace) {
        synchronized (DbHelper.lock) {
            SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(Column.URL, record.getUrl());
                values.put(Column.CONTENT, record.getContent());
                values.put(Column.DATE, record.getDate());
                values.put(Column.EXTRA, record.getExtra());
                if (replace) {
                    db.update(Table.TABLE_NAME, values, Column._ID + "=?",
                            new String[]{String.valueOf(record.getId())});
                } else {
                    db.insert(Table.TABLE_NAME, null, values);
                }
                // Closed right after the write, while the lock is still held.
                db.close();
            }
        }
    }

    /**
     * Returns null when the database is unavailable or no row matches. Otherwise the first
     * matching row is copied into a new WallpaperRecord.
     */
    public static WallpaperRecord getByUrl(String url) {
        synchronized (DbHelper.lock) {
            SQLiteDatabase db = WallpaperApplication.instance.getReadableDb();
            WallpaperRecord record;
            if (db != null && db.isOpen()) {
                // For a feed URL the requested url itself is ignored: any row starting with the
                // prefix qualifies, and DATE DESC puts the newest first. A request for prefix +
                // "?time=5&count=20" may therefore return content saved under a different time.
                if (isCacheUrl(url)) {
                    // any cached page of the subject feed: take the newest one
                    Cursor c = db.query(Table.TABLE_NAME, PROJECTION, Column.URL + " like ?", new String[]{getUrlPrefix() + "%"}, null, null, Column.DATE + " DESC", null);
                    record = null;
                    if (c != null) {
                        if (c.moveToFirst()) {
                            record = new WallpaperRecord();
                            record.setId(c.getLong(c.getColumnIndex(Column._ID)));
                            record.setUrl(c.getString(c.getColumnIndex(Column.URL)));
                            record.setContent(c.getString(c.getColumnIndex(Column.CONTENT)));
                            record.setExtra(c.getString(c.getColumnIndex(Column.EXTRA)));
                            record.setDate(c.getLong(c.getColumnIndex(Column.DATE)));
                        }
                        c.close();
                    }
                } else {
                    record = null;
                    Cursor c = null;

                    try {
                        c = db.query(Table.TABLE_NAME, PROJECTION, Column.URL + "=?", new String[]{url}, null, null, null, null);
                        if (c != null) {
                            if (c.moveToFirst()) {
                                record = new WallpaperRecord();
                                record.setId(c.getLong(c.getColumnIndex(Column._ID)));
                                record.setUrl(c.getString(c.getColumnIndex(Column.URL)));
                                record.setContent(c.getString(c.getColumnIndex(Column.CONTENT)));
                                record.setExtra(c.getString(c.getColumnIndex(Column.EXTRA)));
                                record.setDate(c.getLong(c.getColumnIndex(Column.DATE)));
                            }
                        }
                    } catch (Exception e) {
                        // a record that was only partly read is returned as it is
                    } finally {
                        if (c != null) {
                            c.close();
                        }

                    }
                }

                db.close();
            } else {
                record = null;
            }

            return record;
        }
    }

    /**
     * A null url gives false.
     */
    public static boolean isCacheUrl(String url) {
        return url != null && url.startsWith(getUrlPrefix());
    }

    // the subject feed URL up to its query string
    public static String getUrlPrefix() {
        // Built once. The cut drops the time and count placeholders, so every feed URL made from
        // this template starts with the result, whatever its parameters.
        if (cachedPrefix == null) {
            cachedPrefix = "http://market.example/thm/millionwp/subjectV2?time=%1$s&count=%2$d";
            cachedPrefix = cachedPrefix.substring(0, cachedPrefix.indexOf(63));
        }

        return cachedPrefix;
    }

    /**
     * Returns -1 unless url is a feed URL with a non-empty time value. For prefix +
     * "?time=1500&count=20", timeStart points at "?time=", the digits begin six characters later,
     * and timeEnd stops before "&count=", giving 1500.
     */
    public static long parseTime(String url) {
        long ret = -1L;
        if (isCacheUrl(url)) {
            int timeStart = url.indexOf("?time=");
            int timeEnd = url.indexOf("&count=");
            // With "?time=&count=20" the two indexes are exactly six apart, so the check fails and
            // -1 is kept.
            if (timeEnd > timeStart + 6) {
                // Text between the markers that is not a valid long makes Long.valueOf throw
                // NumberFormatException to the caller.
                ret = Long.valueOf(url.substring(timeStart + 6, timeEnd));
            }
        }

        return ret;
    }

    /**
     * Column names of CacheContent. _id is the integer primary key that save matches when
     * replacing.
     */
    static class Column {
        public static final String CONTENT = "content";
        public static final String DATE = "date";
        public static final String EXTRA = "extra";
        public static final String URL = "url";
        public static final String _ID = "_id";
    }

    static class Table {
        public static final String TABLE_NAME = "CacheContent";
    }
}
