/*
 * Stores single wallpapers in the WallPaper table, keyed by their resource id, and reads them back
 * as WallpaperItem objects. insert and delete change the table under DbHelper.lock, then set
 * cacheDirty and call notifyMainCacheChanged before closing the database handle. getById and
 * getAll read under the same lock. The schema lacks PaperTable's high-resolution and best columns,
 * so those fields are neither stored nor restored here.
 */
package com.miui.wallpaper.database;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miui.wallpaper.WallpaperApplication;
import com.miui.wallpaper.activity.PreviewActivity;
import com.miui.wallpaper.db.DbHelper;
import com.miui.wallpaper.model.WallpaperItem;

import java.util.ArrayList;

public class WallPaperDao {
    /**
     * Starts true and is set to true after each insert or delete that reaches an open database.
     * This class never clears it.
     */
    public static boolean cacheDirty = true;
    /**
     * Omits _id, so the row key is never read back. getById and getAll look up each value by name.
     */
    private static final String[] PROJECTION = new String[]{
            Column.RESOURCE_ID, Column.URL, Column.THUMBNAIL, Column.LOCK_URL,
            Column.BEST_URL, Column.NAME, Column.AUTHOR, Column.DATE, Column.TYPE,
            Column.FAVORITE};

    /**
     * Eleven columns. favorite is a non-null integer defaulting to 0, and id is text, so resource
     * ids are compared as strings.
     */
    public static void createTable(SQLiteDatabase db) {
        String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + Table.TABLE_NAME + "(" + Column.ID + " INTEGER PRIMARY KEY, "
                        + Column.RESOURCE_ID + " TEXT," + Column.URL + " TEXT,"
                        + Column.THUMBNAIL + " TEXT," + Column.LOCK_URL + " TEXT,"
                        + Column.BEST_URL + " TEXT," + Column.NAME + " TEXT," + Column.AUTHOR
                        + " TEXT," + Column.DATE + " INTEGER," + Column.FAVORITE
                        + " INTEGER NOT NULL DEFAULT 0," + Column.TYPE
                        + " INTEGER)";
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Table.TABLE_NAME);
    }

    /**
     * Broadcasts only while the application instance exists and PreviewActivity.resumed is true.
     * Otherwise the change is recorded only through cacheDirty.
     */
    public static void notifyMainCacheChanged() {
        if (WallpaperApplication.instance != null && PreviewActivity.resumed) {
            Intent intent = new Intent(Table.ACTION);
            // The extra carries a fixed value under "main_cache_type" for receivers of this
            // action.
            intent.putExtra("main_cache_type", 100000);
            WallpaperApplication.instance.sendBroadcast(intent);
        }
    }

    /**
     * A null item is ignored. An item with no id gets the current time in milliseconds, as a
     * string, before the lock is taken, and the caller's object keeps that id. No duplicate check
     * is made, so inserting the same id twice adds two rows.
     */
    public static void insert(WallpaperItem wallpaperItem) {
        if (wallpaperItem != null) {
            if (wallpaperItem.getId() == null) {
                wallpaperItem.setId(String.valueOf(System.currentTimeMillis()));
            }

            synchronized (DbHelper.lock) {
                SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
                if (db != null && db.isOpen()) {
                    ContentValues value = new ContentValues();
                    value.put(Column.URL, wallpaperItem.getUrl());
                    value.put(Column.RESOURCE_ID, wallpaperItem.getId());
                    value.put(Column.THUMBNAIL, wallpaperItem.getThumbnail());
                    value.put(Column.LOCK_URL, wallpaperItem.getLockUrl());
                    value.put(Column.BEST_URL, wallpaperItem.getBestUrl());
                    value.put(Column.NAME, wallpaperItem.getName());
                    value.put(Column.AUTHOR, wallpaperItem.getAuthor());
                    value.put(Column.DATE, wallpaperItem.getDate());
                    value.put(Column.TYPE, wallpaperItem.getType());
                    // Written as 1 or 0 so that getById and getAll can test for exactly 1.
                    value.put(Column.FAVORITE, wallpaperItem.isChecked() ? 1 : 0);
                    db.insert(Table.TABLE_NAME, null, value);
                    // The dirty flag and the broadcast follow the insert and come before the
                    // handle is closed, all still under the lock.
                    cacheDirty = true;
                    notifyMainCacheChanged();
                    db.close();
                }
            }
        }
    }

    /**
     * A null id does nothing. Every row whose resource id equals id is removed, so duplicates left
     * by repeated inserts go together.
     */
    public static void delete(String id) {
        if (id != null) {
            synchronized (DbHelper.lock) {
                SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
                if (db != null && db.isOpen()) {
                    db.delete(Table.TABLE_NAME, Column.RESOURCE_ID + "=?", new String[]{id});
                    cacheDirty = true;
                    notifyMainCacheChanged();
                    db.close();
                }
            }
        }
    }

    /**
     * A null or empty id returns null without touching the database. Only the first row read is
     * used, and when several rows share the id the query has no order to pick one. setVisible is
     * not called here, unlike in getAll.
     */
    public static WallpaperItem getById(String id) {
        if (id == null || "".equals(id)) {
            return null;
        }

        WallpaperItem wallpaper;
        synchronized (DbHelper.lock) {
            SQLiteDatabase db = WallpaperApplication.instance.getReadableDb();
            if (db != null && db.isOpen()) {
                Cursor cursor = db.query(Table.TABLE_NAME, PROJECTION, Column.RESOURCE_ID + "=?",
                        new String[]{id}, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    wallpaper = new WallpaperItem();
                    wallpaper.setId(
                            cursor.getString(cursor.getColumnIndex(Column.RESOURCE_ID)));
                    wallpaper.setUrl(cursor.getString(cursor.getColumnIndex(Column.URL)));
                    wallpaper.setThumbnail(cursor.getString(cursor.getColumnIndex(Column.THUMBNAIL)));
                    wallpaper.setLockUrl(cursor.getString(cursor.getColumnIndex(Column.LOCK_URL)));
                    wallpaper.setBestUrl(cursor.getString(cursor.getColumnIndex(Column.BEST_URL)));
                    wallpaper.setName(cursor.getString(cursor.getColumnIndex(Column.NAME)));
                    wallpaper.setAuthor(cursor.getString(cursor.getColumnIndex(Column.AUTHOR)));
                    wallpaper.setDate(cursor.getLong(cursor.getColumnIndex(Column.DATE)));
                    wallpaper.setType(cursor.getInt(cursor.getColumnIndex(Column.TYPE)));
                    wallpaper.setChecked(cursor.getInt(cursor.getColumnIndex(Column.FAVORITE)) == 1);
                } else {
                    wallpaper = null;
                }

                if (cursor != null) {
                    cursor.close();
                }

                db.close();
            } else {
                wallpaper = null;
            }
        }

        return wallpaper;
    }

    /**
     * Returns null when the database handle is null or closed, and an empty list when the table
     * has no rows. Otherwise it returns every row, newest date first.
     */
    public static ArrayList getAll() {
        ArrayList list = new ArrayList();
        synchronized (DbHelper.lock) {
            SQLiteDatabase db = WallpaperApplication.instance.getReadableDb();
            ArrayList result;
            if (db != null && db.isOpen()) {
                Cursor cursor = db.query(Table.TABLE_NAME, PROJECTION, null, null, null, null, Column.DATE + " DESC ", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        WallpaperItem item = new WallpaperItem();
                        item.setId(cursor.getString(cursor.getColumnIndex(Column.RESOURCE_ID)));
                        item.setUrl(cursor.getString(cursor.getColumnIndex(Column.URL)));
                        item.setThumbnail(cursor.getString(cursor.getColumnIndex(Column.THUMBNAIL)));
                        item.setLockUrl(cursor.getString(cursor.getColumnIndex(Column.LOCK_URL)));
                        item.setBestUrl(cursor.getString(cursor.getColumnIndex(Column.BEST_URL)));
                        item.setName(cursor.getString(cursor.getColumnIndex(Column.NAME)));
                        item.setAuthor(cursor.getString(cursor.getColumnIndex(Column.AUTHOR)));
                        item.setDate(cursor.getLong(cursor.getColumnIndex(Column.DATE)));
                        item.setType(cursor.getInt(cursor.getColumnIndex(Column.TYPE)));
                        item.setChecked(cursor.getInt(cursor.getColumnIndex(Column.FAVORITE)) == 1);
                        // Every item read here is marked visible, because this table has no best
                        // column to read it from.
                        item.setVisible(true);
                        list.add(item);
                    } while (cursor.moveToNext());
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Closed under the lock, after the cursor.
                db.close();
                result = list;
            } else {
                result = null;
            }

            return result;
        }
    }

    /**
     * Same names as PaperTable.Column, minus the high-resolution and best columns. ID "_id" is the
     * row key, and RESOURCE_ID "id" holds the item's id.
     */
    static class Column {
        public static final String BEST_URL = "bestUrl";
        public static final String AUTHOR = "author";
        public static final String DATE = "date";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String RESOURCE_ID = "id";
        public static final String LOCK_URL = "lockUrl";
        public static final String FAVORITE = "favorite";
        public static final String THUMBNAIL = "thumbUrl";
        public static final String TYPE = "type";
        public static final String URL = "url";
    }

    static class Table {
        /**
         * Action sent by notifyMainCacheChanged. Receivers must register for this exact string.
         */
        public static final String ACTION = "com.miui.wallpaper.MAIN_CACHE";
        public static final String TABLE_NAME = "WallPaper";
    }
}
