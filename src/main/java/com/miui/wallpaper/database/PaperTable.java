/*
 * Holds the shared schema and data access for the paper tables that subclasses bind to a table
 * name and a provider URI. createTable and dropTable run SQL directly on a given database.
 * queryAll, insertAll and deleteAll move rows through the content resolver, converting between
 * cursor rows, ContentValues and WallpaperItem. Those three take DbHelper.lock and go ahead only
 * when the application's database handle is open, but they never read or write through that
 * handle.
 */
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

public class PaperTable {

    /**
     * The SQL column names are the constants' string values. Renaming a value changes the schema.
     */
    public static void createTable(SQLiteDatabase db, String tableName) {
        // Fourteen columns. _id is the integer primary key and "id" holds the item's own resource
        // id as text. favorite and best are non-null integers that default to 0.
        String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + tableName + "(" + Column.ID + " INTEGER PRIMARY KEY, "
                        + Column.RESOURCE_ID + " TEXT," + Column.URL + " TEXT,"
                        + Column.THUMBNAIL + " TEXT," + Column.LOCK_URL + " TEXT,"
                        + Column.BEST_URL + " TEXT," + Column.NAME + " TEXT,"
                        + Column.HIGH_URL + " TEXT," + Column.HIGH_LOCK_URL + " TEXT,"
                        + Column.AUTHOR + " TEXT," + Column.DATE + " INTEGER," + Column.FAVORITE
                        + " INTEGER NOT NULL DEFAULT 0," + Column.TYPE
                        + " INTEGER," + Column.BEST + " INTEGER NOT NULL DEFAULT 0)";
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS turns dropping a missing table into a no-op, so drop followed by create works
        // from any schema state.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Returns null when the database handle is null or closed, and the filtered list when the
     * query succeeds. On any exception it logs the error and returns the items gathered before the
     * failure. A null cursor or an empty result gives an empty list.
     */
    public static List queryAll(Context context, Uri uri) {
        List list = new ArrayList();
        List result;
        try {
            // The lock is held across the handle check and the whole cursor walk. This serializes
            // the read with insertAll, deleteAll and the other DAOs that lock on DbHelper.lock.
            synchronized (DbHelper.lock) {
                SQLiteDatabase db = WallpaperApplication.instance.getReadableDb();
                if (db == null || !db.isOpen()) {
                    result = null;
                } else {
                    // All columns and rows at uri are requested with no selection or sort order,
                    // so rows arrive in whatever order the provider returns them.
                    Cursor cursor = context.getContentResolver()
                            .query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            WallpaperItem item = new WallpaperItem();
                            item.setId(cursor.getString(cursor.getColumnIndex(Column.RESOURCE_ID)));
                            item.setUrl(cursor.getString(cursor.getColumnIndex(Column.URL)));
                            item.setThumbnail(
                                    cursor.getString(cursor.getColumnIndex(Column.THUMBNAIL)));
                            item.setLockUrl(cursor.getString(cursor.getColumnIndex(Column.LOCK_URL)));
                            item.setBestUrl(cursor.getString(cursor.getColumnIndex(Column.BEST_URL)));
                            item.setName(cursor.getString(cursor.getColumnIndex(Column.NAME)));
                            item.setAuthor(
                                    cursor.getString(cursor.getColumnIndex(Column.AUTHOR)));
                            item.setDate(cursor.getLong(cursor.getColumnIndex(Column.DATE)));
                            item.setType(cursor.getInt(cursor.getColumnIndex(Column.TYPE)));
                            item.setHighLockUrl(
                                    cursor.getString(cursor.getColumnIndex(Column.HIGH_LOCK_URL)));
                            // HIGH_URL feeds highUrl, and BEST feeds visibility. insertAll
                            // writes them back the same way.
                            item.setHighUrl(
                                    cursor.getString(cursor.getColumnIndex(Column.HIGH_URL)));
                            // Only a stored 1 counts as checked or visible. Any other value,
                            // including the default 0, gives false.
                            item.setChecked(
                                    cursor.getInt(cursor.getColumnIndex(Column.FAVORITE)) == 1);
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

    /**
     * Column names shared by every paper table. ID is the SQLite row key "_id", while RESOURCE_ID
     * ("id") carries WallpaperItem's id, which queryAll and insertAll map through setId and getId.
     */
    protected static final class Column {
        public static final String BEST_URL = "bestUrl";
        public static final String BEST = "best";
        public static final String AUTHOR = "author";
        public static final String DATE = "date";
        public static final String HIGH_LOCK_URL = "high_lockUrl";
        public static final String HIGH_URL = "high_url";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String RESOURCE_ID = "id";
        public static final String LOCK_URL = "lockUrl";
        public static final String FAVORITE = "favorite";
        public static final String THUMBNAIL = "thumbUrl";
        public static final String TYPE = "type";
        public static final String URL = "url";
    }

    /**
     * Does nothing for a null or empty list. Each element must be a WallpaperItem, or the cast
     * throws ClassCastException. All rows are built first and then handed to the resolver in one
     * bulkInsert call. _id is never set, so the table assigns it, and inserting the same item
     * twice adds two rows.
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
                    value.put(Column.LOCK_URL, wallpaperItem.getLockUrl());
                    value.put(Column.BEST_URL, wallpaperItem.getBestUrl());
                    value.put(Column.NAME, wallpaperItem.getName());
                    value.put(Column.AUTHOR, wallpaperItem.getAuthor());
                    value.put(Column.DATE, wallpaperItem.getDate());
                    value.put(Column.TYPE, wallpaperItem.getType());
                    // isChecked and isVisible are stored as booleans in FAVORITE and BEST, and
                    // queryAll reads them back with getInt and compares to 1.
                    value.put(Column.FAVORITE, wallpaperItem.isChecked());
                    value.put(Column.BEST, wallpaperItem.isVisible());
                    value.put(Column.HIGH_URL, wallpaperItem.getHighUrl());
                    value.put(Column.HIGH_LOCK_URL, wallpaperItem.getHighLockUrl());
                    values[i] = value;
                }
                // If the handle is null or closed, the built rows are dropped and nothing is
                // inserted.
                SQLiteDatabase database = WallpaperApplication.instance.getWritableDb();
                if (database != null && database.isOpen()) {
                    context.getContentResolver().bulkInsert(uri, values);
                }
            }
        }
    }

    /**
     * No selection is passed, so every row at uri is deleted. The delete is skipped when the
     * database handle is null or closed.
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
