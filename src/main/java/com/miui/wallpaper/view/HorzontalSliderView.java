/*
 * Draws a thumb drawable over a LinearLayout and lets the user drag it sideways from the centre. A
 * press counts only when it lands on the thumb. Each move places the thumb at centre plus the drag
 * distance, clamped to the padded range, and reports the offset as a ratio of half the range. On
 * release the thumb returns to centre and the listener is told the slide has ended.
 */
package com.miui.wallpaper.view;

import android.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class HorzontalSliderView extends LinearLayout {

  private Drawable thumbDrawable;
  /**
   * -1 marks "not computed yet": thumbX is set on first draw, and the bounds on the first call to
   * getCenterX.
   */
  private int thumbX = -1;
  private int minX = -1;
  private int maxX = -1;
  private int centerX = -1;
  private SliderCallback sliderListener;

  public HorzontalSliderView(Context context) {
      this(context, null);
  }

  public HorzontalSliderView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
  }

  public HorzontalSliderView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs);
      // The drawable at index 0 of the platform ImageView styleable becomes the thumb. Its bounds
      // start at the origin, so onDraw positions it with a translate.
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageView);
      thumbDrawable = ta.getDrawable(0);
      ta.recycle();
      if(thumbDrawable == null)
          throw new IllegalArgumentException("HorzontalSliderView() must have android:src attribute.");
      thumbDrawable.setBounds(0, 0, thumbDrawable.getIntrinsicWidth(), thumbDrawable.getIntrinsicHeight());
  }

  public void setOnSliderListener(SliderCallback listener) {
      this.sliderListener = listener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if (thumbX < 0) {
          thumbX = getCenterX();
      }

      int saveCount = canvas.getSaveCount();
      canvas.translate(thumbX, getPaddingTop());
      thumbDrawable.draw(canvas);
      canvas.restoreToCount(saveCount);
  }

  /**
   * The bounds are computed once, from the width at first use. Example: width 500, no padding,
   * thumb 50 wide gives minX 0, maxX 450 and centre 225.
   */
  private int getCenterX() {
      if (centerX < 0) {
          minX = getPaddingLeft();
          maxX = getWidth() - thumbDrawable.getIntrinsicWidth() - getPaddingRight();
          centerX = (maxX + minX) / 2;
      }
      return centerX;
  }

  private int getHalfRange() {
      return (maxX - minX) / 2;
  }

  private int touchDownX = -1;

  private boolean isTouchOnThumb(int x) {
      return thumbX <= x && x <= thumbX + thumbDrawable.getIntrinsicWidth();
  }

  /**
   * The offset is always measured from the centre, not from the thumb's current place.
   */
  private void moveThumb(int moveOff, boolean isEnd) {
      int oldX = thumbX;
      thumbX = getCenterX() + moveOff;
      if (thumbX < minX) {
          thumbX = minX;
      }
      if (thumbX > maxX) {
          thumbX = maxX;
      }
      if (oldX != thumbX) {
          invalidate();
          if (sliderListener != null) {
              // With half range 225, a drag of +100 puts the thumb at 325 and reports about 0.44.
              // A drag of +300 clamps the thumb to 450, but the ratio of 1.33 falls outside -1..1,
              // so no callback fires.
              float ratio = moveOff * 1.0f / getHalfRange();
              if (ratio < -1 || ratio > 1) {
                  return;
              }
              sliderListener.onSlide(ratio, isEnd);
          }
      }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
      // Always returns true, so this view consumes every touch sequence that reaches it. A
      // touchDownX of -1 means no drag is in progress.
      int x = (int)event.getX();
      switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
              // Only the horizontal position is tested; a press anywhere on the thumb's column
              // arms the drag.
              if (isTouchOnThumb(x)) {
                  touchDownX = x;
              }
              break;
          case MotionEvent.ACTION_MOVE:
              if (touchDownX >= 0) {
                  moveThumb(x - touchDownX, false);
              }
              break;
          case MotionEvent.ACTION_UP:
              if (touchDownX >= 0) {
                  // Snapping back to centre reports ratio 0 with isEnd true, but only if the thumb
                  // had moved away from centre.
                  moveThumb(0, true);
                  touchDownX = -1;
              }
              break;
      }
      return true;
  }
}
