package com.miui.bitmapfun;

import android.content.Context;

/**
 * The size, in pixels, a picture is decoded for. Sizes follow the screen width: the primary
 * thumbnail spans the screen, the grid cell takes half of it and the recommended row a third.
 */
public class DefaultImageConfig {

    /**
     * The padding between grid cells and around the lists, in dp.
     */
    private static final int PADDING_DP = 4;

    public int width;
    public int height;

    DefaultImageConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private static int padding(Context context) {
        return (int) (PADDING_DP * ImageSizeUtils.getScaleFactor(context));
    }

    /**
     * The wide picture of a subject, two to one.
     */
    public static DefaultImageConfig getPrimaryThumbSize(Context context) {
        int width = ImageSizeUtils.getScreenWidth(context) - 2 * padding(context);
        return new DefaultImageConfig(width, width / 2);
    }

    /**
     * The largest cell a thumbnail is shown in, which is the grid cell.
     */
    public static DefaultImageConfig getSecondaryThumbSize(Context context) {
        return getAllImageConfig(context);
    }

    /**
     * One of two columns, four to three.
     */
    public static DefaultImageConfig getAllImageConfig(Context context) {
        int width = (ImageSizeUtils.getScreenWidth(context) - 3 * padding(context)) / 2;
        return new DefaultImageConfig(width, width * 4 / 3);
    }

    /**
     * One of three squares in a row.
     */
    public static DefaultImageConfig getRecImageConfig(Context context) {
        int width = (ImageSizeUtils.getScreenWidth(context) - 4 * padding(context)) / 3;
        return new DefaultImageConfig(width, width);
    }

    public static DefaultImageConfig bestLoadingConfig(Context context) {
        return getPrimaryThumbSize(context);
    }

    public static DefaultImageConfig allLoadingConfig(Context context) {
        return getAllImageConfig(context);
    }

    /**
     * The whole screen.
     */
    public static DefaultImageConfig getDefault(Context context) {
        return new DefaultImageConfig(ImageSizeUtils.getScreenWidth(context), ImageSizeUtils.getScreenHeight(context));
    }
}
