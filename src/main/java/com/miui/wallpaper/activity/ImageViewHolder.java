/*
 * Caches a grid cell's ImageView, stored as that cell's view tag.
 */
package com.miui.wallpaper.activity;

import android.widget.ImageView;

class ImageViewHolder {
	ImageView thumbnail;
}
