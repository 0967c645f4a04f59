package com.miui.wallpaper.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.miui.wallpaper.view.CenterLockHorizontalScrollview;

/**
 * Holds the views of one row of the recommended list (RecListAdapter), kept as the row's tag.
 */
class HomeViewHolder {
    ImageView headerImage;
    ImageView dayTensImage;
    ImageView dayOnesImage;
    CenterLockHorizontalScrollview thumbScroller;
    ImageView iconView;
    TextView monthLabel;
    TextView separatorLabel;
}
