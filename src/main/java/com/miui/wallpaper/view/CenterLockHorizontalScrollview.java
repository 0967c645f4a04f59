/*
 * Keeps the scroll view's single child ViewGroup filled from an adapter and scrolls so a chosen
 * child lands near the screen's horizontal middle. setAdapter rebuilds that child's contents, and
 * scrollToChild works out a centring scroll target from the child's geometry. startCenterScroll
 * records the index and the current scroll X, then posts centerRunnable after scrollDelay
 * milliseconds. Horizontal over-scroll is allowed up to a density-scaled padding.
 */
package com.miui.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

import com.miui.coolwallpaper.R;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {
	int lastScrollX;
	int position;
	int scrollDelay = 100;
	int totalChildWidth = 0;
	ScrollListener scrollListener;
	Runnable centerRunnable;
	private int overScrollPadding;
	private Context mContext;

	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setSmoothScrollingEnabled(true);
		initOverScrollPadding();
		centerRunnable = new CenterScrollTask(this);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setAdapter(Context context, BaseAdapter adapter) {
		try {
			// Any exception thrown while filling is printed and not rethrown, so a failing adapter
			// leaves whatever views were added before the failure.
			fillChildViews(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing changes if there is no child container yet or the adapter is null. Otherwise every
	 * old view is removed and one view per adapter position is added in order. No recycled view is
	 * passed to getView.
	 */
	private void fillChildViews(BaseAdapter adapter) {
		if(getChildCount() == 0 || adapter == null) {
			return ;
		}
		ViewGroup parentGroup = (ViewGroup)getChildAt(0);
		parentGroup.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			parentGroup.addView(adapter.getView(i, null, parentGroup));
		}
	}
	
	public void scrollToChild(int childPosition) {
		ViewGroup parentGroup = (ViewGroup)getChildAt(0);
		View childView = parentGroup.getChildAt(childPosition);
		// The context must be an Activity, or this cast throws.
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.fragment_padding);
		// Worked example: with a 1080 px screen, a child at left 600 and 200 wide, and padding 20,
		// the target is 600 - 540 + 100 + 20 = 180.
		int scrollPosition = childView.getLeft() - (screenWidth/2) + childView.getWidth() / 2 + padding;
		this.smoothScrollTo(scrollPosition, 0);
	}
	
	private void initOverScrollPadding() {
		final float density = mContext.getResources().getDisplayMetrics().density;
		// 100 dp in pixels; a density of 3 gives 300 px.
		overScrollPadding = (int) (100 * density);
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Swaps the framework's maxOverScrollX for overScrollPadding, so the strip can be pulled
		// past either end by that many pixels. Vertical values pass through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
								scrollRangeY, overScrollPadding, maxOverScrollY, isTouchEvent);
	}
	
	public void setOnScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
	int index;
	public void startCenterScroll(int childIndex) {
		index = childIndex;
		lastScrollX = getScrollX();
		postDelayed(centerRunnable, scrollDelay);
		computeTotalWidth();
	}
	
	/**
	 * Sums the direct children's widths only while the total is still 0 or less, so the first
	 * non-zero sum is kept for all later calls.
	 */
	private void computeTotalWidth() {
		if (totalChildWidth <= 0) {
			for(int i=0; i<getChildCount(); i++) {
				totalChildWidth += getChildAt(i).getWidth();
			}
		}
	}
}
