/*
 * Sets the system wallpaper from a Bitmap by encoding it as JPEG in memory and passing the bytes
 * to WallpaperManager.setStream. It returns false for a null bitmap or when any exception is
 * thrown.
 */
package com.miui.wallpaper.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class WallpaperUtil {

    public static boolean setWallpaper(Context context, Bitmap bitmap) {
        return setWallpaperBitmap(context, bitmap);
    }

    private static boolean setWallpaperBitmap(Context context, Bitmap bitmap) {
        WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        if (bitmap != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting. The encoded image is held twice in
                // memory, once in baos and once in the array copied by toByteArray.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                wallpaperManager.setStream(bais);
                baos.close();
                // True means setStream returned without throwing.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
