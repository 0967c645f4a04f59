/*
 * Caches the image view of one liked-wallpaper row, so a recycled row skips findViewById.
 */
package com.miui.wallpaper.activity;

import android.widget.ImageView;

class ItemViewHolder {

    ImageView imageView;

}
