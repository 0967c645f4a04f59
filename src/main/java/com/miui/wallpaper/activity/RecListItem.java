package com.miui.wallpaper.activity;

/**
 * One row, number index, of owner's recommended list; data is the row's PreviewSetInfo.
 */
class RecListItem {
    final Object data;

    RecListItem(RecommendPage owner, Object data, int index) {
        this.data = data;
    }
}
