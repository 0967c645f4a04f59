/*
 * Defines the CacheImage table, which pairs a URL with a stored image value and a date. Only table
 * creation is provided here.
 */
package com.miui.wallpaper.database;

import android.database.sqlite.SQLiteDatabase;

public class CacheImageTable {
    private static final String[] PROJECTION = new String[]{
            Column._ID, Column.URL, Column.IMAGE, Column.DATE};

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Table.TABLE_NAME + " (" + Column._ID
                + " INTEGER PRIMARY KEY," + Column.URL + " TEXT," + Column.IMAGE
                + " TEXT," + Column.DATE + " INTEGER);");
    }

    static class Column {
        public static final String DATE = "date";
        /**
         * The image is stored in a column named "path", so raw SQL must use that name.
         */
        public static final String IMAGE = "path";
        public static final String URL = "url";
        public static final String _ID = "_id";
    }

    static class Table {
        public static final String TABLE_NAME = "CacheImage";
    }
}
