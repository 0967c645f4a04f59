/*
 * Binds the shared paper schema to the LikePapers table and the like-papers provider URI,
 * forwarding each call to PaperTable. Create and drop act on the passed database by table name,
 * while read, save and clear act through the content resolver at URI.
 */
package com.miui.wallpaper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.wallpaper.provider.WallpapersProvider;

import java.util.List;

public class LikePaperTable extends PaperTable {

    public static final Uri URI = WallpapersProvider.likePapersUri;

    public static void createLikePapersTable(SQLiteDatabase db) {
        createTable(db, "LikePapers");
    }

    public static void dropLikePapersTable(SQLiteDatabase db) {
        dropTable(db, "LikePapers");
    }

    public static List getAllLikePapers(Context context) {
        return queryAll(context, URI);
    }

    public static void saveLikePapers(Context context, List list) {
        insertAll(context, list, URI);
    }

    public static void clearLikePapers(Context context) {
        deleteAll(context, URI);
    }
}
