/*
 * Builds one tab view per item and keeps the selected tab, its title size and the ViewPager's
 * current item in step. A tab is found again from its view id minus tabIdBase on click, or from
 * its child position on focus. onDraw paints a background bar under all tabs, then an indicator
 * bar one tab wide, shifted by scrollOffset. setTabs must run before any selection change, because
 * setCurrentTab and onLayout use the pager it stores.
 */
package com.miui.wallpaper.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.coolwallpaper.R;
import com.miui.wallpaper.activity.TabItem;

import java.util.List;

/**
 * Integrated with ViewPager, it has ability:
 * 1. indicate ViewPager's current index
 * 2. indicate ViewPager scroll offset.
 *
 * NOTE: Must have a layout-file to define the title format.
 *       The layout-file must have a TextView to receive the title text,
 *       the id must be "tab_title" so we can find it.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener,
                                                                     View.OnFocusChangeListener {

	// @ViewID
	private static final int tabIdBase = 0x00FFFF00;
	/**
	 * Increases with each added tab. Subtracting tabIdBase from an id gives back the child index
	 * only while ids are handed out in child order from 0.
	 */
	private int tabIdCounter;
	// @Basic
	private boolean enabled;
	private LayoutInflater mInflater;
	private int tabCount = 0;
	// @Indicator
	private int scrollOffset = 0;
	private int currentTab = 0;
	// @Title
	private ColorStateList textColors;
	/**
	 * 0 means no size was configured; sizes are applied only when above 0.
	 */
	private float textSize = 0;
	private float selectedTextSize;
	// @ViewState
	private float tabWidth = 0;
	private int tabPadding;
	// @View
	private Context mContext;
	private List tabItems;
	private ViewPager viewPager;
	// @Indicator
	private Paint bgPaint;
	private Paint indicatorPaint;
	private Path indicatorPath;
	private float indicatorHeight;

	public TitleIndicator(Context context) {
		super(context);
		this.indicatorPath = new Path();
		this.enabled = true;
		this.tabIdCounter = 0;
		this.tabWidth = 0;
		this.tabCount = 0;
		this.mContext = context;

		// Code-built indicators use a 4 px bar, black on gray. Unlike the XML constructor, this
		// one leaves tabPadding at 0 and does not register for focus changes.
		initStyle(4, Color.BLACK, Color.GRAY);
	}

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.indicatorPath = new Path();
		this.enabled = true;
		this.tabIdCounter = 0;
		this.tabWidth = 0;
		this.tabCount = 0;

		setFocusable(true);
		setOnFocusChangeListener(this);
		this.mContext = context;

		// @Config
		int indicatorColor = Color.BLACK;
		int bgColor = Color.GRAY;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Tabs);
		indicatorColor = typedArray.getColor(R.styleable.Tabs_tabIndicatorColor, indicatorColor);
		bgColor = typedArray.getColor(R.styleable.Tabs_tabBackgroundColor, bgColor);
		textColors = typedArray.getColorStateList(R.styleable.Tabs_tabTextColor);
		textSize = typedArray.getDimension(R.styleable.Tabs_tabTextSize, 0);
		// When no selected size is given, the selected tab uses the normal size.
		selectedTextSize = typedArray.getDimension(R.styleable.Tabs_tabSelectedTextSize, textSize);
		indicatorHeight =
				typedArray.getDimension(R.styleable.Tabs_tabIndicatorHeight, 4);
		tabPadding = context.getResources().getDimensionPixelSize(R.dimen.tab_padding);
		initStyle(indicatorHeight, indicatorColor, bgColor);
		typedArray.recycle();
	}

	private void initStyle(float indicatorHeight, int indicatorColor, int bgColor) {
		this.bgPaint = new Paint();
		this.bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.bgPaint.setColor(bgColor);
		this.indicatorPaint = new Paint();
		this.indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.indicatorPaint.setColor(indicatorColor);
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float moveOffset = 0;
		// Example: width 1080 and padding 40 give 1000 px for 4 tabs of 250. With currentTab 1 and
		// scrollOffset 1620, moveOffset is (1620 - 1080) / 4 = 135, so the bar spans 425 to 675.
		// That integer division drops any remainder.
		int width = getWidth() - tabPadding * 2;
		if (tabCount != 0) {
			tabWidth = (float) width / tabCount;
			moveOffset = (scrollOffset - this.currentTab * getWidth()) / tabCount;
		} else {
			tabWidth = width;
			moveOffset = scrollOffset;
		}

		Path path = this.indicatorPath;
		path.rewind();
		float left = moveOffset + this.currentTab * this.tabWidth + tabPadding;
		float right = left + this.tabWidth;
		// Both bars run from indicatorHeight above the bottom edge down to the full height; the +1
		// offsets put the lower edge at getHeight().
		float bottom = getHeight() -  1F;
		float top = getHeight() - indicatorHeight;

		float bgLeft = tabPadding;
		float bgRight = tabPadding + width;

		path.moveTo(bgLeft, bottom + 1F);
		path.lineTo(bgRight, bottom + 1F);
		path.lineTo(bgRight, top + 1F);
		path.lineTo(bgLeft, top + 1F);
		path.close();
		canvas.drawPath(path, this.bgPaint);

		path.rewind();
		path.moveTo(left, bottom + 1F);
		path.lineTo(right, bottom + 1F);
		path.lineTo(right, top + 1F);
		path.lineTo(left, top + 1F);
		path.close();
		canvas.drawPath(path, this.indicatorPaint);
	}

	/**
	 * Falls back to "title N" when there are no items or too few. The item must be a TabItem, or
	 * the cast throws.
	 */
	private String getTabTitle(int index) {
		String defaultTitle = "title " + index;
		return (tabItems == null || tabItems.size() <= index) ? defaultTitle
				: ((TabItem) tabItems.get(index)).getName();
	}
	
	/**
	 * 0 means no icon, since addTab sets one only for positive ids.
	 */
	private int getTabIconRes(int index) {
		int defaultIconRes = 0;
		return (tabItems == null || tabItems.size() <= index) ? defaultIconRes
				: ((TabItem) tabItems.get(index)).getIconRes();
	}

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
		invalidate();
	}

	/**
	 * Repeating the current index does nothing.
	 */
	public synchronized void selectTab(int tabIndex) {
		if (this.currentTab != tabIndex) {
			setCurrentTab(tabIndex);
			invalidate();
		}
	}

	/**
	 * items must not be null. Tabs are appended to any existing children, then selectedIndex is
	 * applied.
	 */
	public void setTabs(int selectedIndex, List items, ViewPager viewPager) {
		this.viewPager = viewPager;
		this.tabItems = items;
		this.tabCount = items.size();
		for (int tabIndex = 0; tabIndex < this.tabCount; tabIndex++) {
			addTab(tabIndex, getTabTitle(tabIndex), getTabIconRes(tabIndex));
		}

		setCurrentTab(selectedIndex);
		invalidate();
	}

	protected void addTab(int index, String title, int iconRes) {
		// Inflating with attachToRoot false still produces this layout's LayoutParams, so the cast
		// below works and gravity can be set before addView.
		View tabView = mInflater.inflate(R.layout.title_flow_indicator, this, false);
		TextView titleView = ((TextView) tabView.findViewById(R.id.tab_title));
		if (textColors != null) {
			titleView.setTextColor(textColors);
		}
		if (textSize > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		titleView.setText(title);
        if (iconRes > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
		tabView.setId(tabIdBase + this.tabIdCounter++);
		tabView.setOnClickListener(this);
		LayoutParams layoutParams = (LayoutParams) tabView.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		addView(tabView);
	}

	@Override
	public void onClick(View v) {
		// Turns the clicked tab's id back into its index; out-of-range results are ignored by
		// setCurrentTab.
		setCurrentTab(v.getId() - tabIdBase);
	}
	
	public int getTabCount() {
		return getChildCount();
	}
	
	/**
	 * Indices outside the child range are ignored. With children present, the old currentTab
	 * always exists, so it can be deselected first.
	 */
	public synchronized void setCurrentTab(int tab) {
		if (tab >= 0 && tab < getTabCount()) {
			View unSelectedView = getChildAt(this.currentTab);
			unSelectedView.setSelected(false);
			updateTabTextSize(unSelectedView, false);

			this.currentTab = tab;
			View selectedView = getChildAt(this.currentTab);
			selectedView.setSelected(true);
			updateTabTextSize(selectedView, true);
			// The pager must already be set by setTabs, or this call throws.
			this.viewPager.setCurrentItem(this.currentTab);
			invalidate();
		}
	}

	private void updateTabTextSize(View tabView, boolean isSelected){
		// As in addTab, a size of 0 (none given) keeps the title's own size.
		float size = isSelected ? selectedTextSize : textSize;
		if (size > 0) {
			((TextView) tabView.findViewById(R.id.tab_title)).
					setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the strip itself gains focus, focus moves to the current tab. When one of the tabs
		// gains focus, it becomes current; other views are ignored.
		if ((v == this) && hasFocus && (getTabCount() > 0)) {
			getChildAt(this.currentTab).requestFocus();
		} else if (hasFocus) {
			int tabCount = getTabCount();
			for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
				View view = getChildAt(tabIndex);
				if (view == v) {
					setCurrentTab(tabIndex);
					return;
				}
			}
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Places the indicator under a preselected tab before any scroll is reported. Example:
		// width 1080, margin 0 and tab 2 give 2160, which makes moveOffset in onDraw (2160 - 2160)
		// / tabCount = 0.
		if (this.scrollOffset == 0 && this.currentTab != 0) {
			this.scrollOffset = ((this.viewPager.getPageMargin() + getWidth()) * this.currentTab);
		}
	}
	
}
