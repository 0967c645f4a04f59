/*
 * Opens the app's SQLite database and builds or rebuilds its tables through static create and drop
 * helpers on six table classes. SQLiteOpenHelper calls onCreate when the database has no schema
 * yet, and onUpgrade when the stored version is below DATABASE_VERSION. Both methods hold the
 * public lock, so any other code that synchronizes on it waits while the schema changes.
 */
package com.miui.wallpaper.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miui.wallpaper.database.AllPaperTable;
import com.miui.wallpaper.database.CacheContentDao;
import com.miui.wallpaper.database.CacheImageTable;
import com.miui.wallpaper.database.LikePaperTable;
import com.miui.wallpaper.database.RecPaperTable;
import com.miui.wallpaper.database.WallPaperDao;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on an existing database the next
     * time it is opened.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "CoolWallPaper";
    public static final Object lock = new Object();


    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (lock) {
            WallPaperDao.createTable(db);
            CacheImageTable.createTable(db);
            CacheContentDao.createTable(db);
            AllPaperTable.createAllPapersTable(db);
            RecPaperTable.createRecPapersTable(db);
            LikePaperTable.createLikePapersTable(db);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (lock) {
            if (newVersion > oldVersion) {
                // Only databases created before version 3 drop and rebuild the WallPaperDao table.
                // For example, upgrading from 2 to 6 rebuilds it, while upgrading from 4 to 6
                // keeps its rows.
                if (oldVersion < 3) {
                    WallPaperDao.dropTable(db);
                    WallPaperDao.createTable(db);
                }

                // The all, recommended and liked paper tables are dropped and recreated on every
                // upgrade, so their rows are lost whatever the old version was.
                AllPaperTable.dropAllPapersTable(db);
                RecPaperTable.dropRecPapersTable(db);
                LikePaperTable.dropLikePapersTable(db);
                AllPaperTable.createAllPapersTable(db);
                RecPaperTable.createRecPapersTable(db);
                LikePaperTable.createLikePapersTable(db);
            }
        }
    }
}
