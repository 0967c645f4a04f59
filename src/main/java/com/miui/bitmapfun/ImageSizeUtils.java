package com.miui.bitmapfun;

import android.content.Context;

public class ImageSizeUtils {

    /**
     * Screens narrower than this many pixels are too small for the animated screens.
     */
    private static final int MIN_SCREEN_WIDTH = 320;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Pixels per density-independent pixel, for example 2.0 on an xhdpi screen.
     */
    public static float getScaleFactor(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isExcludedDevice(Context context) {
        return getScreenWidth(context) < MIN_SCREEN_WIDTH;
    }
}
