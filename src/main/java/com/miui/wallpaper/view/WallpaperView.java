/*
 * Fills the screen with three wallpaper panes, left, centre and right, all drawn against
 * visibleRect. The centre fills visibleRect, and a neighbour appears beside it once the rect is
 * shifted that way. setBitmapSize must come first, since panes scale and cull with its values.
 * shiftVisible and settleScroll drive horizontal paging, and centered mode insets everything
 * vertically to the bitmap's fitted height. Image views and drawables are also kept per relative
 * position -1, 0 and 1 for callers.
 */
package com.miui.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class WallpaperView extends View {

    private final WallpaperPart leftPart;
    final WallpaperPart centerPart;
    private final WallpaperPart rightPart;
    WallpaperListener listener;
    /**
     * In centered mode a pane's window spans the full bitmap width, and visibleRect is inset top
     * and bottom.
     */
    boolean centered;
    /**
     * Null until the first draw or resetParts computes it; isReady and isIdle test for that.
     */
    Rect visibleRect;
    int bitmapWidth;
    int bitmapHeight;
    /**
     * Captured once from display metrics by the first setBitmapSize; later calls keep it.
     */
    Point screenSize;
    private BitmapDrawable leftDrawable;
    private BitmapDrawable rightDrawable;
    private BitmapDrawable centerDrawable;

    private ImageView prevImage;
    private ImageView curImage;
    private ImageView nextImage;

    private ImageView prevThumb;
    private ImageView curThumb;
    private ImageView nextThumb;

    private ImageView extraImage;

    public WallpaperView(Context context) {
        this(context, null);
    }

    public WallpaperView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.leftPart = new WallpaperPart(this);
        this.centerPart = new WallpaperPart(this);
        this.rightPart = new WallpaperPart(this);
        this.visibleRect = null;

        prevImage = new ImageView(context);
        curImage = new ImageView(context);
        nextImage = new ImageView(context);

        prevThumb = new ImageView(context);
        curThumb = new ImageView(context);
        nextThumb = new ImageView(context);

        extraImage = new ImageView(context);
    }
    
    public ImageView getExtraImageView() {
        return extraImage;
    }

    /**
     * Only the sign of relativePos matters here, as in getPart; the drawable accessors instead
     * accept exactly -1, 0 and 1.
     */
    public ImageView getImageView(int relativePos, boolean isThumb) {
        if(isThumb) {
            if(relativePos < 0) {
                return prevThumb;
            } else if(relativePos == 0) {
                return curThumb;
            } else {
                return nextThumb;
            }
        }
        if(relativePos < 0) {
            return prevImage;
        } else if(relativePos == 0) {
            return curImage;
        } else {
            return nextImage;
        }
    }

    public void setOnWallpaperListener(WallpaperListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return visibleRect != null && getWidth() != 0;
    }

    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
        if(screenSize == null) {
            screenSize = new Point();
            screenSize.x = getContext().getResources().getDisplayMetrics().widthPixels;
            screenSize.y = getContext().getResources().getDisplayMetrics().heightPixels;
        }
    }
    
    private WallpaperPart getPart(int relativePos) {
        if(relativePos < 0) {
            return leftPart;
        }
        if(relativePos > 0) {
            return rightPart;
        } else {
            return centerPart;
        }
    }

    /**
     * setBitmap runs first, and a changed bitmap re-places the pane's window. The flags and id are
     * set afterwards, and nothing here triggers a redraw.
     */
    public void setPartBitmap(int relativePos, Bitmap bitmap, int id, boolean showPlaceholder, boolean showLoading) {
        WallpaperPart part = getPart(relativePos);
        part.setBitmap(bitmap);
        part.showPlaceholder = showPlaceholder;
        part.showLoading = showLoading;
        part.id = id;
    }

    public void setPartDrawable(int relativePos, BitmapDrawable drawable) {
        // Positions other than -1, 0 and 1 are ignored here and return null from getPartDrawable.
        if(relativePos == -1) {
            leftDrawable = drawable;
        } else if(relativePos == 0) {
            centerDrawable = drawable;
        } else if(relativePos == 1) {
            rightDrawable = drawable;
        }
    }

    public BitmapDrawable getPartDrawable(int relativePos) {
        if(relativePos == -1) {
            return leftDrawable;
        } else if(relativePos == 0) {
            return centerDrawable;
        } else if(relativePos == 1) {
            return rightDrawable;
        }
        return null;
    }

    public boolean isPartReady(int relativePos) {
        WallpaperPart part = getPart(relativePos);
        // Ready means a bitmap is present and no loading spinner is requested.
        return part != null && part.bitmap != null && !part.showLoading;
    }

    public int getPartId(int relativePos) {
        return getPart(relativePos).id;
    }

    public boolean isLoadingShown(int relativePos) {
        WallpaperPart part = getPart(relativePos);
        return part.bitmap != null && part.showLoading;
    }

    public void reset() {
        // Integer.MIN_VALUE acts as the "no id" value, and all three panes lose their
        // placeholders.
        setPartBitmap(0, null, Integer.MIN_VALUE, false, false);
        setPartBitmap(1, null, Integer.MIN_VALUE, false, false);
        setPartBitmap(-1, null, Integer.MIN_VALUE, false, false);
    }

    private int getCenterOffset() {
        // Example: height 1920 with a pane height of 960 leaves 480 above and 480 below.
        return (getHeight() - centerPart.getPartHeight()) / 2;
    }

    private Rect computeVisibleRect() {
        int centerOffset = 0;
        if(centered) {
            centerOffset = getCenterOffset();
        }
        // With the example above and width 1080, centered mode gives (0, 480, 1080, 1440);
        // otherwise the rect is the whole view.
        return new Rect(0, centerOffset, getWidth(), getHeight() - centerOffset);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics displaymetrics = getScreenMetrics(getContext());
        // The view always measures to the screen size, whatever the parent's specs.
        setMeasuredDimension(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }

    private DisplayMetrics getScreenMetrics(Context context) {
        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        // If the system metrics report zero, the Activity's display is queried instead. Any
        // exception is swallowed, which leaves zero sizes when the context is not an Activity.
        if(displaymetrics.widthPixels == 0 || displaymetrics.heightPixels == 0) {
            displaymetrics = new DisplayMetrics();
            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            } catch(Exception exception) {
            }
        }
        return displaymetrics;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(visibleRect == null) {
            visibleRect = computeVisibleRect();
        }
        // Fixed at 0, so only visibleRect decides which neighbours are drawn.
        int scrollOffset = 0;

        // Example: width 1080 and visibleRect.left 300 put the left pane at -780..300 and the
        // centre at 300..1380. The right-pane test below fails because 1380 > 1080.
        if(visibleRect.left + scrollOffset > 0) {
            Rect rect1 = new Rect();
            rect1.right = scrollOffset + visibleRect.left;
            rect1.left = rect1.right - visibleRect.width();
            rect1.top = visibleRect.top;
            rect1.bottom = rect1.top + visibleRect.height();
            leftPart.draw(canvas, rect1);
        }
        centerPart.draw(canvas, visibleRect);
        // At rest, when right equals the width, the right pane is also drawn at 1080..2160;
        // WallpaperPart.draw culls it as off-screen.
        if(visibleRect.right + scrollOffset <= getWidth()) {
            Rect rect2 = new Rect();
            rect2.left = scrollOffset + visibleRect.right;
            rect2.right = rect2.left + visibleRect.width();
            rect2.top = visibleRect.top;
            rect2.bottom = rect2.top + visibleRect.height();
            rightPart.draw(canvas, rect2);
        }
    }

    public void setCenterProgress(float ratio, boolean animated) {
        centerPart.animateTo(ratio, animated);
    }

    /**
     * visibleRect must already exist. Example: width 1080 and left 400 exceed 25% (270), and with
     * a left pane available the scroller receives +680, which is 1080 - 400. With left 100 it
     * receives -100, which leads back to 0.
     */
    public void settleScroll() {
        int left = visibleRect.left;
        if(left == 0) {
            return;
        }
        int distance = Math.abs(left);
        int width = visibleRect.width();
        // direction is the opposite sign of left, which means a return to 0.
        int direction = -left / distance;
        if(distance > width * 0.25F && (left > 0 && (leftPart.bitmap != null || leftPart.showPlaceholder) || left < 0 && (rightPart.bitmap != null || rightPart.showPlaceholder))) {
            direction = left / distance;
            left = width - distance;
        } else {
            left = distance;
        }
        new EdgeScroller(this).start(direction * left);
    }

    public void shiftVisible(int offset) {
        if(offset != 0) {
            // visibleRect must exist; only the horizontal edges move.
            visibleRect.left += offset;
            visibleRect.right += offset;
            invalidate();
        }
    }

    final void resetParts() {
        leftPart.reset();
        centerPart.reset();
        rightPart.reset();
        // Recomputing the rect applies the current centered flag and size, and undoes any
        // horizontal shift.
        visibleRect = computeVisibleRect();
    }

    public void setCentered(boolean centered) {
        // Only the flag changes; the visible rect follows on resetParts or on the first draw.
        this.centered = centered;
    }

    public void setCenteredAnimated(boolean centered) {
        if(centered == this.centered) {
            return;
        }
        // Entering centered mode gives +getCenterOffset; leaving it gives the negated offset. The
        // flag itself is not changed in this method.
        int centerOffset = getCenterOffset();
        if(this.centered) {
            centerOffset = -centerOffset;
        }
        if(centerOffset != 0) {
            new CenterScroller(this).scheduleMove(centerOffset, 5, 10);
        }
    }

    public boolean isCentered() {
        return centered;
    }

    /**
     * False while the pages are dragged or settle, that is while the visible rect is off its rest
     * place.
     */
    public boolean isIdle() {
        // A rect that is not computed yet also counts as idle.
        return visibleRect == null || visibleRect.left == 0;
    }
}
