package com.miui.wallpaper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.wallpaper.WallpaperApplication;
import com.miui.wallpaper.db.DbHelper;
import com.miui.wallpaper.model.WallpaperItem;
import com.miui.wallpaper.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared schema and content-provider access for the paper tables. Subclasses supply only a table
 * name and a URI.
 */
public class PaperTable {

    /**
     * The SQL column names are the constants' string values, not their identifiers: AUTHOR is
     * stored in "bestUrl", CATEGORY in "author", DESCRIPTION in "high_lockUrl". Renaming a value
     * changes the schema.
     */
    public static void createTable(SQLiteDatabase db, String tableName) {
        String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + tableName + "(" + Column.ID + " INTEGER PRIMARY KEY, "
                        + Column.RESOURCE_ID + " TEXT," + Column.URL + " TEXT,"
                        + Column.THUMBNAIL + " TEXT," + Column.SOURCE + " TEXT,"
                        + Column.AUTHOR + " TEXT," + Column.NAME + " TEXT,"
                        + Column.EXTRA_INFO + " TEXT," + Column.DESCRIPTION + " TEXT,"
                        + Column.CATEGORY + " TEXT," + Column.DATE + " INTEGER," + Column.STARED
                        + " INTEGER NOT NULL DEFAULT 0," + Column.TYPE
                        + " INTEGER," + Column.BEST + " INTEGER NOT NULL DEFAULT 0)";
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Returns null if the database is not open, and an empty list if there are no rows. On any
     * exception it returns the items read so far, not null.
     */
    public static List queryAll(Context context, Uri uri) {
        List list = new ArrayList();
        List result;
        try {
            // The lock is held across the provider query, so writers using the same lock cannot
            // interleave with the read.
            synchronized (DbHelper.lock) {
                // The database handle only gates the call. The rows come from the content
                // resolver, not from this handle.
                SQLiteDatabase db = WallpaperApplication.instance.getReadableDb();
                if (db == null || !db.isOpen()) {
                    result = null;
                } else {
                    Cursor cursor = context.getContentResolver()
                            .query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            WallpaperItem item = new WallpaperItem();
                            item.setId(cursor.getString(cursor.getColumnIndex(Column.RESOURCE_ID)));
                            item.setUrl(cursor.getString(cursor.getColumnIndex(Column.URL)));
                            item.setThumbnail(
                                    cursor.getString(cursor.getColumnIndex(Column.THUMBNAIL)));
                            item.setSource(cursor.getString(cursor.getColumnIndex(Column.SOURCE)));
                            item.setAuthor(cursor.getString(cursor.getColumnIndex(Column.AUTHOR)));
                            item.setName(cursor.getString(cursor.getColumnIndex(Column.NAME)));
                            item.setCategory(
                                    cursor.getString(cursor.getColumnIndex(Column.CATEGORY)));
                            item.setDate(cursor.getLong(cursor.getColumnIndex(Column.DATE)));
                            item.setType(cursor.getInt(cursor.getColumnIndex(Column.TYPE)));
                            item.setDescription(
                                    cursor.getString(cursor.getColumnIndex(Column.DESCRIPTION)));
                            // EXTRA_INFO feeds the preview, and BEST feeds visibility. insertAll
                            // writes them back the same way.
                            item.setPreview(
                                    cursor.getString(cursor.getColumnIndex(Column.EXTRA_INFO)));
                            // Only the stored value 1 counts as true. Any other number reads as
                            // false.
                            item.setChecked(
                                    cursor.getInt(cursor.getColumnIndex(Column.STARED)) == 1);
                            item.setVisible(
                                    cursor.getInt(cursor.getColumnIndex(Column.BEST)) == 1);
                            // items of type 1 are skipped
                            if (item.getType() != 1) {
                                list.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    result = list;
                }
            }
            return result;
        } catch (Exception e) {
            Logger.errorWithThrowable("PapersDao", "getAll()", e);
            return list;
        }
    }

    protected static final class Column {
        public static final String AUTHOR = "bestUrl";
        public static final String BEST = "best";
        public static final String CATEGORY = "author";
        public static final String DATE = "date";
        public static final String DESCRIPTION = "high_lockUrl";
        public static final String EXTRA_INFO = "high_url";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String RESOURCE_ID = "id";
        public static final String SOURCE = "lockUrl";
        public static final String STARED = "favorite";
        public static final String THUMBNAIL = "thumbUrl";
        public static final String TYPE = "type";
        public static final String URL = "url";
    }

    /**
     * A null or empty list writes nothing. Every element must be a WallpaperItem, or the cast
     * throws.
     */
    public static void insertAll(Context context, List list, Uri uri) {
        if (list != null && list.size() > 0) {
            synchronized (DbHelper.lock) {
                ContentValues[] values = new ContentValues[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    WallpaperItem wallpaperItem = (WallpaperItem) list.get(i);
                    ContentValues value = new ContentValues();
                    value.put(Column.RESOURCE_ID, wallpaperItem.getId());
                    value.put(Column.URL, wallpaperItem.getUrl());
                    value.put(Column.THUMBNAIL, wallpaperItem.getThumbnail());
                    value.put(Column.SOURCE, wallpaperItem.getSource());
                    value.put(Column.AUTHOR, wallpaperItem.getAuthor());
                    value.put(Column.NAME, wallpaperItem.getName());
                    value.put(Column.CATEGORY, wallpaperItem.getCategory());
                    value.put(Column.DATE, wallpaperItem.getDate());
                    value.put(Column.TYPE, wallpaperItem.getType());
                    // The booleans go in as Boolean objects. queryAll treats only a stored 1 as
                    // true.
                    value.put(Column.STARED, wallpaperItem.isChecked());
                    value.put(Column.BEST, wallpaperItem.isVisible());
                    value.put(Column.EXTRA_INFO, wallpaperItem.getPreview());
                    value.put(Column.DESCRIPTION, wallpaperItem.getDescription());
                    values[i] = value;
                }
                // The values are built before this check. If the database is not open, the whole
                // batch is silently discarded.
                SQLiteDatabase database = WallpaperApplication.instance.getWritableDb();
                if (database != null && database.isOpen()) {
                    context.getContentResolver().bulkInsert(uri, values);
                }
            }
        }
    }

    /**
     * Removes every row under the URI, not one item. Does nothing when the database is not open.
     */
    public static void deleteAll(Context context, Uri uri) {
        synchronized (DbHelper.lock) {
            SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
            if (db != null && db.isOpen()) {
                context.getContentResolver().delete(uri, null, null);
            }
        }
    }
}
