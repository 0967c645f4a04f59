/*
 * Holds one pane's bitmap and a source window in bitmap-sized coordinates; the owner's bitmapWidth
 * and bitmapHeight define that coordinate space. The window is placed lazily on first draw once
 * the owner has a width, and reset clears it so it is placed again. draw shows a placeholder with
 * text when there is no bitmap. Otherwise it copies the scaled window into the given rect and may
 * overlay a spinner. shiftBy, setBounds and animateTo move the window and redraw the owner.
 */
package com.miui.wallpaper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.graphics.drawable.Drawable;

import com.miui.bitmapfun.ImageSizeUtils;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.WallpaperApplication;
import com.miui.wallpaper.util.Logger;

class WallpaperPart {

    final WallpaperView owner;
    int id;
    private int left;
    private int top;
    private int right;
    private int bottom;
    public Bitmap bitmap;
    private Drawable placeholder;
    private String loadingText;
    private AnimatedRotateDrawable spinner;
    private SpinnerCallback spinnerCallback;
    /**
     * Actual bitmap size divided by the owner's nominal size; 1 when they match. The window is
     * multiplied by these factors before drawing.
     */
    private float scaleX;
    private float scaleY;
    private Rect tempRect;
    private boolean initialized;
    Rect drawRect;
    public boolean showPlaceholder;
    boolean showLoading;

    public WallpaperPart(WallpaperView view) {
        owner = view;
        tempRect = new Rect();

        Context context = view.getContext();
        placeholder = context.getResources().getDrawable(R.drawable.wallpaper_loading);
        placeholder.setBounds(0, 0, placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
        loadingText = context.getString(R.string.pre_loading);
        showPlaceholder = true;

        spinner = ((AnimatedRotateDrawable)context.getResources().
                getDrawable(R.drawable.rotated_loading));
        spinner.setBounds(0, 0, spinner.getIntrinsicWidth(), spinner.getIntrinsicHeight());
        spinnerCallback = new SpinnerCallback(this);
        spinner.setCallback(spinnerCallback);
    }

    public void setBitmap(Bitmap newBitmap) {
        if (bitmap != newBitmap) {
            scaleX = 1.0f;
            scaleY = 1.0f;
            // Example: nominal 2160x1920 with a 1080x960 bitmap gives scales of 0.5. A
            // bitmap-space window from 540 to 1620 then reads pixels 270 to 810.
            if(newBitmap != null && (newBitmap.getWidth() != owner.bitmapWidth || newBitmap.getHeight() != owner.bitmapHeight)) {
                scaleX = newBitmap.getWidth() * 1.0f / owner.bitmapWidth;
                scaleY = newBitmap.getHeight() * 1.0f / owner.bitmapHeight;
                Logger.verbose("decoder", "bitmap size is not match: (" + newBitmap.getWidth() + ", " + newBitmap.getHeight()
                        + ") needed: (" + owner.bitmapWidth + ", " + owner.bitmapHeight + ")");
            }
            bitmap = newBitmap;
            reset();
        }
    }

    /**
     * Before the owner is laid out, this does nothing and the window keeps its earlier values.
     * Example: bitmap width 2160 and view width 1080 give a window from 540 to 1620; centered mode
     * uses 0 to 2160.
     */
    private void init() {
        if (!initialized && owner.getWidth() > 0) {
            left = computeLeft();
            right = left + getPartWidth();
            top = 0;
            bottom = owner.bitmapHeight;
            initialized = true;
        }
    }

    public void reset() {
        // Stopping the spinner here means a new bitmap never starts with a spinner still running.
        initialized = false;
        spinner.stop();
    }

    private int computeLeft() {
        return (owner.bitmapWidth - getPartWidth()) / 2;
    }

    private int getPartWidth() {
        if (owner.centered) {
            return owner.bitmapWidth;
        } else {
            return owner.getWidth();
        }
    }

    public int getPartHeight() {
        // The bitmap height at the owner's width: 1920 * 1080 / 2160 = 960. bitmapWidth must be
        // non-zero.
        return owner.bitmapHeight * owner.getWidth() / owner.bitmapWidth;
    }

    final void shiftBy(int offset) {
        // The window is not clamped, so repeated shifts can move it past the bitmap's edges.
        if (offset != 0) {
            left += offset;
            right += offset;
            owner.invalidate();
        }
    }

    /**
     * Set the boundary rectangle of this part of the wallpaper
     */
    public void setBounds(int left, int top, int right, int bottom) {
        // initialized is not set here, so values given before the first draw are replaced by
        // init's defaults.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        owner.invalidate();
    }

    private Rect computeDrawRect() {
        init();
        // Adding 0.5 before truncation rounds non-negative values to the nearest pixel. The same
        // tempRect is reused on every call.
        tempRect.left = (int)(left * scaleX + 0.5f);
        tempRect.right = (int)(right * scaleX + 0.5f);
        tempRect.top = (int)(top * scaleY + 0.5f);
        tempRect.bottom = (int)(bottom * scaleY + 0.5f);
        return tempRect;
    }

    /**
     * Draw this part into the given rect
     */
    public void draw(Canvas canvas, Rect rect) {
        // Culling uses the screen size captured by the owner in setBitmapSize, so that must run
        // before drawing.
        drawRect = rect;
        // if out of screen, we needn't to draw it
        if(drawRect.right <= 0 || drawRect.left >= owner.screenSize.x || drawRect.bottom <= 0 ||
                drawRect.top >= owner.screenSize.y) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            // Draw placeholder if need
            if (showPlaceholder) {
                canvas.save();
                int width = placeholder.getIntrinsicWidth();
                int height = placeholder.getIntrinsicHeight();
                // The placeholder and a 15 px text gap are centred together: the drawable is
                // lifted by half the gap, and the translate below moves down to place the text.
                canvas.translate(drawRect.left + (drawRect.width() - width) / 2 , drawRect.top
                                + (drawRect.height() - height - 0xf) / 2);
                placeholder.draw(canvas);

                Paint paint = new Paint();
                canvas.translate(0, 0xf);
                paint.setTextSize((int)(12F * ImageSizeUtils.getScaleFactor(
                        WallpaperApplication.instance)));
                paint.setColor(Color.WHITE);
                canvas.drawText(loadingText, 0, height, paint);
                canvas.restore();
            }
        } else {
            // draw bitmap
            canvas.drawBitmap(bitmap, computeDrawRect(), drawRect, null);
            // draw loading drawable if need
            if (showLoading) {
                canvas.save();
                canvas.translate(drawRect.left + (drawRect.width() - spinner.getIntrinsicWidth()) / 2 , drawRect.top
                                + (drawRect.height() - spinner.getIntrinsicHeight()) / 2);
                spinner.draw(canvas);
                // start is called on every draw while loading is shown.
                spinner.start();
                canvas.restore();
            }
        }
        // Parts culled above return early, so a spinner on an off-screen part is stopped only on a
        // later on-screen draw.
        if (!showLoading && spinner.isRunning()) {
            spinner.stop();
        }
    }

    /**
     * Move this part to the position given by ratio relative to the center,
     * animated if the animated flag is set
     */
    public void animateTo(float ratio, boolean animated) {
        // ratio -1..1 maps left from 0 to bitmapWidth - partWidth. Example: 2160 and 1080 give 0,
        // 540, 1080 for -1, 0, 1. The move is applied relative to the current left.
        int targetLeft = (int) ((owner.bitmapWidth - getPartWidth()) * (1 + ratio) / 2.0F);
        // Relative to the current left, so an animated or immediate move ends at targetLeft only
        // if the window doesn't move in the meantime.
        int delta = targetLeft - left;
        if (animated) {
            new ProgressScroller(this).start(delta);
        } else {
            shiftBy(delta);
        }
    }

}
