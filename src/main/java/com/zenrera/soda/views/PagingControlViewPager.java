package com.zenrera.soda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off. SetupActivity turns paging off so the setup pages
 * only advance through their own buttons (setCurrentItem), never by a swipe.
 */
public class PagingControlViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public PagingControlViewPager(Context context) {
        super(context);
    }

    public PagingControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        // Read on every touch event, so a change takes effect from the next event.
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off the pager never takes the touch from its pages, so they keep their
        // own clicks and scrolling.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off the pager consumes no touches either, so swipes on empty areas don't
        // move pages; setCurrentItem still does.
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
