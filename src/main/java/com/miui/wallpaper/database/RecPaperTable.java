/*
 * Binds the shared paper schema to the RecPapers table and the rec-papers provider URI, forwarding
 * each call to PaperTable. Create and drop run SQL by table name on the given database, while
 * read, save and clear go through the content resolver at URI.
 */
package com.miui.wallpaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.wallpaper.provider.WallpapersProvider;

import java.util.List;

public class RecPaperTable extends PaperTable {
    public static final Uri URI = WallpapersProvider.recPapersUri;

    public static void createRecPapersTable(SQLiteDatabase db) {
        createTable(db, "RecPapers");
    }

    public static void dropRecPapersTable(SQLiteDatabase db) {
        dropTable(db, "RecPapers");
    }

    public static List getAllRecPapers(Context context) {
        return queryAll(context, URI);
    }

    public static void saveRecPapers(Context context, List list) {
        insertAll(context, list, URI);
    }

    public static void clearRecPapers(Context context) {
        deleteAll(context, URI);
    }
}
