package com.miui.wallpaper.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.miui.wallpaper.view.CenterLockHorizontalScrollview;

/**
 * Holds one item's views. Nothing here sets or reads them.
 */
class HomeViewHolder {
    ImageView thumbLeft;
    ImageView thumbCenter;
    ImageView thumbRight;
    CenterLockHorizontalScrollview thumbScroller;
    ImageView iconView;
    TextView titleLabel;
    TextView subtitleLabel;
}
