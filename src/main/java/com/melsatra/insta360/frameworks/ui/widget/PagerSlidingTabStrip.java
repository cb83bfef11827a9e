/*
 * Builds one TextView tab per page of the ViewPager's adapter in a horizontal LinearLayout and
 * draws under them an indicator that slides from the current tab towards the next as the pager
 * scrolls. setViewPager must come first: it keeps the pager, listens for scrolling and selection,
 * and builds the tabs. Scroll callbacks store the position and offset that onDraw reads; selection
 * recolours the titles and scrolls the strip to centre the chosen tab.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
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

/**
 * Scrollable row of tab titles for a ViewPager, with an indicator under the current tab. The
 * pager's adapter may also be a RedDotProvider (a dot beside a title) and a ReselectListener
 * (told when the current tab is tapped again).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Checked on every draw; a position that returns true gets a red dot near the top right of its
     * tab.
     */
    public interface RedDotProvider {
        boolean hasRedDot(int position);
    }

    /**
     * onReselect gets the position of a tab tapped while it is already the pager's current item.
     */
    public interface ReselectListener {
        void onReselect(int position);
    }

    private static final int COLOR_SELECTED = Color.WHITE;
    private static final int COLOR_NORMAL = 0x99FFFFFF;
    private static final int COLOR_RED_DOT = 0xFFFF3B30;

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    /**
     * Page at the left of the scroll and the fraction of the way to the next one, as last reported
     * by onPageScrolled; onDraw blends the indicator from them.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // fillViewport stretches the tab row to at least the strip's width, and
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // An adapter is required because notifyDataSetChanged reads it without a null check.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Centres the tab by scrolling to its left edge minus half the free space: a
                    // tab at 300, 100 wide, in a 400-wide strip gives 150; the floor of 0 keeps
                    // tabs near the start from asking for a negative scroll.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Calls made before setViewPager do nothing.
        if (mPager == null) {
            return;
        }
        // Tabs are rebuilt from scratch, so titles, count and click listeners match the adapter at
        // the time of the call.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter.getCount();
        int padding = dp(12);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab never changes page; it only notifies an adapter that
                    // is a ReselectListener.
                    if (mPager.getCurrentItem() == position) {
                        if (mPager.getAdapter() instanceof ReselectListener) {
                            ((ReselectListener) mPager.getAdapter()).onReselect(position);
                        }
                    } else {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The indicator restarts at the current page with no offset, since the old scroll state
        // may point at tabs that no longer exist.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabs();
    }

    private void updateTabs() {
        // The pager's current item, not mCurrentPosition, picks the highlighted title, so the
        // colour changes on selection rather than while a swipe is under way.
        int current = mPager.getCurrentItem();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Skips drawing with no tabs or with a stored position past the last tab, for example
        // after the adapter shrank.
        if (count == 0 || mCurrentPosition >= count) {
            return;
        }
        int height = getHeight();
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Mid-swipe the edges are interpolated: offset 0.25 from a tab spanning 0..100 towards one
        // spanning 100..180 gives left 25 and right 120; the last tab has no next, so its offset
        // is ignored.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mPaint.setColor(COLOR_SELECTED);
        // A 2 dp bar along the bottom edge of the strip.
        canvas.drawRect(left, height - dp(2), right, height, mPaint);

        if (mPager.getAdapter() instanceof RedDotProvider) {
            RedDotProvider provider = (RedDotProvider) mPager.getAdapter();
            mPaint.setColor(COLOR_RED_DOT);
            int radius = dp(3);
            for (int i = 0; i < count; i++) {
                if (provider.hasRedDot(i)) {
                    View tab = mTabsContainer.getChildAt(i);
                    // Each dot sits 8 dp in from the tab's right edge and a quarter of the strip's
                    // height down.
                    canvas.drawCircle(tab.getRight() - dp(8), tab.getTop() + height / 4f, radius, mPaint);
                }
            }
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density, dropping the fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
