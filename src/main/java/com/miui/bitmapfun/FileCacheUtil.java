package com.miui.bitmapfun;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Folders under the app's cache folder, which is on external storage while it is mounted. The
 * image loader keeps each downloaded picture in the "images" folder, named by the MD5 of its URL.
 */
public class FileCacheUtil {

    private static final String IMAGE_DIR = "images";

    private static File getCacheRoot(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The cache folder's path, ending in a separator.
     */
    public static String getCachePath(Context context) {
        return getCacheRoot(context).getPath() + File.separator;
    }

    /**
     * The named folder under the cache folder, which may not exist yet.
     */
    public static File getDiskCacheDir(Context context, String name) {
        return new File(getCacheRoot(context), name);
    }

    /**
     * The named folder under the cache folder, created when missing.
     */
    public static File getCacheDir(Context context, String name) {
        File dir = getDiskCacheDir(context, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Where the picture downloaded from url is kept, whether or not it is there.
     */
    static File getCacheFile(String url, Context context) {
        return new File(getDiskCacheDir(context, IMAGE_DIR), md5(url));
    }

    public static boolean isCached(String url, Context context) {
        return url != null && getCacheFile(url, context).isFile();
    }

    /**
     * The path of url's cached picture, or null when it is not cached.
     */
    public static String getCachedFilePath(String url, Context context) {
        return isCached(url, context) ? getCacheFile(url, context).getAbsolutePath() : null;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
