/*
 * Binds the shared paper schema to the AllPapers table and the all-papers provider URI, forwarding
 * each call to PaperTable. Create and drop run SQL by table name on the given database, while
 * read, save and clear go through the content resolver at URI.
 */
package com.miui.wallpaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.wallpaper.provider.WallpapersProvider;

import java.util.List;

public class AllPaperTable extends PaperTable {

    public static final Uri URI = WallpapersProvider.allPapersUri;

    public static void createAllPapersTable(SQLiteDatabase db) {
        createTable(db, "AllPapers");
    }

    public static void dropAllPapersTable(SQLiteDatabase db) {
        dropTable(db, "AllPapers");
    }

    public static List getAllPapers(Context context) {
        return queryAll(context, URI);
    }

    public static void saveAllPapers(Context context, List list) {
        insertAll(context, list, URI);
    }

    public static void clearAllPapers(Context context) {
        deleteAll(context, URI);
    }
}
