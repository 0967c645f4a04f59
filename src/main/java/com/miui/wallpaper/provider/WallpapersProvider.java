/*
 * Exposes three SQLite tables, AllPapers, RecPapers and LikePapers, through content URIs whose
 * last path segment picks the table by way of uriMatcher. Insert, bulk insert, query and delete
 * each resolve the table and then fetch the database from WallpaperApplication while holding
 * DbHelper.lock, so these operations run one at a time; each does nothing when that database is
 * null or closed. Inserts and deletes call notifyChange, and queries register their cursor on the
 * requested URI, so observers learn of changes and can requery. Update reports zero rows and
 * getType returns null.
 */
package com.miui.wallpaper.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.miui.wallpaper.WallpaperApplication;
import com.miui.wallpaper.db.DbHelper;
import com.miui.wallpaper.util.Logger;

import java.util.HashMap;

public class WallpapersProvider extends ContentProvider {

    private static final String TAG = WallpapersProvider.class.getSimpleName();

    /**
     * Base URIs for change notifications; an inserted row is announced as one of these with its
     * row id appended.
     */
    public static final Uri allPapersUri = Uri.parse("content://com.miui.wallpaper.Wallapers/all_papers/");

    public static final Uri recPapersUri = Uri.parse("content://com.miui.wallpaper.Wallapers/rec_papers/");

    public static final Uri likePapersUri = Uri.parse("content://com.miui.wallpaper.Wallapers/like_papers/");

    private static final int ALL_PAPERS = 1;

    private static final int REC_PAPERS = 2;

    private static final int LIKE_PAPERS = 3;

    /**
     * Matches only the bare table paths under the authority; any other path, including one with a
     * row id added, gives NO_MATCH, which every operation rejects with IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.miui.wallpaper.Wallapers", "all_papers", ALL_PAPERS);
        uriMatcher.addURI("com.miui.wallpaper.Wallapers", "rec_papers", REC_PAPERS);
        uriMatcher.addURI("com.miui.wallpaper.Wallapers", "like_papers", LIKE_PAPERS);
     }

    /**
     * Each column maps to itself, so the map acts as a list of the 13 allowed names: with it set,
     * SQLiteQueryBuilder rejects a requested column outside it and expands a null projection to
     * all of them.
     */
    private static HashMap projectionMap;
    static {
        projectionMap = new HashMap<>();
        projectionMap.put("id", "id");
        projectionMap.put("url", "url");
        projectionMap.put("thumbUrl", "thumbUrl");
        projectionMap.put("lockUrl", "lockUrl");
        projectionMap.put("bestUrl", "bestUrl");
        projectionMap.put("name", "name");
        projectionMap.put("author", "author");
        projectionMap.put("date", "date");
        projectionMap.put("type", "type");
        projectionMap.put("favorite", "favorite");
        projectionMap.put("best", "best");
        projectionMap.put("high_lockUrl", "high_lockUrl");
        projectionMap.put("high_url", "high_url");
    }

    @Override
    public boolean onCreate() {
        Logger.debug(TAG, "WallpapersProvider onCreate");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The lock and transaction wrap every insert call; insert takes the same lock again, which
        // a Java monitor allows for the thread that already holds it.
        synchronized (DbHelper.lock) {
            int result = 0;
            SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
            if (db != null && db.isOpen()) {
                db.beginTransaction();
                try {
                    // The count is the array length, taken before any row is written; if an insert
                    // throws, setTransactionSuccessful is skipped, endTransaction rolls back every
                    // row and the exception reaches the caller. With a null or closed database
                    // nothing is inserted and 0 is returned.
                    result = values.length;
                    for (int i = 0; i < result; i++) {
                        insert(uri, values[i]);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            return result;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri notifyUri = null;
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case ALL_PAPERS: {
                notifyUri = allPapersUri;
                tableName = "AllPapers";
                break;
            }
            case REC_PAPERS: {
                notifyUri = recPapersUri;
                tableName = "RecPapers";
                break;
            }
            case LIKE_PAPERS: {
                notifyUri = likePapersUri;
                tableName = "LikePapers";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        ContentValues values;
        // Copying the caller's values keeps their object untouched and turns a null argument into
        // an empty row.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        synchronized (DbHelper.lock) {
            Uri insertUri = null;
            SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
            if (db != null && db.isOpen()) {
                long rowId = db.insert(tableName, null, values);
                // db.insert returns -1 on failure and SQLite row ids start at 1, so a non-positive
                // id is thrown as SQLException; for example row 7 in AllPapers is announced as
                // allPapersUri with 7 appended.
                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(notifyUri, rowId);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            // Null only when the database was null or closed.
            return insertUri;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case ALL_PAPERS: {
                qb.setProjectionMap(projectionMap);
                qb.setTables("AllPapers");
                break;
            }
            case REC_PAPERS: {
                qb.setProjectionMap(projectionMap);
                qb.setTables("RecPapers");
                break;
            }
            case LIKE_PAPERS: {
                qb.setProjectionMap(projectionMap);
                qb.setTables("LikePapers");
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        synchronized (DbHelper.lock) {
            Cursor cursor = null;
            SQLiteDatabase db = WallpaperApplication.instance.getReadableDb();
            if (db != null && db.isOpen()) {
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                // Ties the cursor to the requested URI so its content observers are told to
                // requery when a change is notified on that URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            // Null when the database is unavailable; the lock is released on return, before the
            // caller reads from the cursor.
            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // No rows are touched; every call returns 0.
        return 0;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        synchronized (DbHelper.lock) {
            int count = 0;
            SQLiteDatabase db = WallpaperApplication.instance.getWritableDb();
            if (db != null && db.isOpen()) {
                // The URI is checked only once the database is found open, so with no database any
                // URI, known or not, returns 0.
                switch (uriMatcher.match(uri)) {
                    case ALL_PAPERS: {
                        count = db.delete("AllPapers", where, whereArgs);
                        break;
                    }
                    case REC_PAPERS: {
                        count = db.delete("RecPapers", where, whereArgs);
                        break;
                    }
                    case LIKE_PAPERS: {
                        count = db.delete("LikePapers", where, whereArgs);
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Unknown URI " + uri);
                    }
                }
                // Observers of the request URI are notified even when no row was deleted.
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        }
    }
}
