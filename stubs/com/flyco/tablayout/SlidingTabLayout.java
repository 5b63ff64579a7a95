/*
 * Replacement for the tab layout library (com.flyco.tablayout), which no registry serves: only the
 * members this app calls. A row of tabs titled from a ViewPager's adapter, with an indicator line
 * under the current tab that slides with the pages; tapping a tab shows its page.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

    private static final float TEXT_SIZE_SP = 14;
    private static final float INDICATOR_HEIGHT_DP = 2;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int unselectedColor;

    private ViewPager viewPager;
    /** 页面滚动时：左侧页的位置及向右滑过的比例 */
    private int currentTab;
    private float currentOffset;
    /** px; 0 or less lets the tabs share the width equally */
    private float tabWidth;
    /** px; 0 or less makes the indicator as wide as the tab */
    private float indicatorWidth;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentTab = position;
            currentOffset = positionOffset;
            scrollToCurrentTab();
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads none of the tl_ attributes from the layout XML, unlike the library, so colours,
        // text size and indicator size come only from the theme, the constants above and the
        // setters.
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 颜色取自主题：选中与指示条用 colorAccent，未选中用次要文字色
        selectedColor = themeColor(android.support.v7.appcompat.R.attr.colorAccent, Color.BLACK);
        unselectedColor = themeColor(android.R.attr.textColorSecondary, Color.GRAY);
        indicatorPaint.setColor(selectedColor);
    }

    /** Width of every tab, in dp. */
    public void setTabWidth(float tabWidthDp) {
        this.tabWidth = dp2px(tabWidthDp);
        applyTabWidths();
    }

    /** Width of the indicator line, in dp; it is centred under the tab. */
    public void setIndicatorWidth(float indicatorWidthDp) {
        this.indicatorWidth = dp2px(indicatorWidthDp);
        invalidate();
    }

    /** Makes one tab per page of the pager's adapter, titled by getPageTitle, and follows it. */
    public void setViewPager(ViewPager vp) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        // A pager without an adapter yields no tabs here, where the library throws
        // IllegalStateException.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        applyTabWidths();
        currentTab = vp.getCurrentItem();
        currentOffset = 0;
        updateTabSelection(currentTab);
        invalidate();
    }

    private void applyTabWidths() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Without a tab width the tabs share the row equally here; the library by default
            // sizes each tab to its text with side padding and shares the width equally only when
            // tl_tab_space_equal is set.
            LinearLayout.LayoutParams lp = tabWidth > 0
                    ? new LinearLayout.LayoutParams((int) tabWidth, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            tabsContainer.getChildAt(i).setLayoutParams(lp);
        }
        tabsContainer.getLayoutParams().width = tabWidth > 0 ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        tabsContainer.requestLayout();
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? selectedColor : unselectedColor);
        }
    }

    /** Scrolls so that the current tab sits in the middle, as far as the row allows. */
    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || getWidth() == 0) {
            return;
        }
        float left = tab.getLeft() + currentOffset * tab.getWidth();
        int target = (int) (left - (getWidth() - tab.getWidth()) / 2f);
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        float width = indicatorWidth > 0 ? indicatorWidth : right - left;
        float start = tabsContainer.getLeft() + (left + right - width) / 2f;
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(start, bottom - dp2px(INDICATOR_HEIGHT_DP), start + width, bottom, indicatorPaint);
    }

    private int themeColor(int attr, int fallback) {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    private float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
