package com.miui.wallpaper.view;

/**
 * Told by HorzontalSliderView where its thumb is, from -1 (left end) to 1 (right end), and
 * whether the drag has ended.
 */
public interface SliderCallback {
    void onSlide(float ratio, boolean isEnd);
}
