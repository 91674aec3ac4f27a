package com.zenrera.soda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import timber.log.Timber;

/**
 * ViewPager for the image slide shows (SlideShowField, ImageViewerFragment). Multi-touch gestures
 * on the pages can reach ViewPager's drag handling with a pointer index it no longer tracks, which
 * makes it throw IllegalArgumentException ("pointerIndex out of range"); such an event is dropped
 * instead of crashing the screen.
 */
public class SafeViewPager extends ViewPager {

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "Ignored touch event");
            // Not intercepting leaves the event to the page under the finger.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "Ignored touch event");
            // Reports the event as not handled; the gesture goes on with the next event.
            return false;
        }
    }
}
