// Stand-in for PhotoView 2.x's PhotoView: an ImageView that pinch-zooms its picture up to the maximum scale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final ScaleGestureDetector mScaleDetector;
    private float mMaximumScale = 3.0f;
    private float mScale = 1.0f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * No check against the other zoom levels here, unlike PhotoView, which throws
     * IllegalArgumentException when the maximum isn't above the medium scale.
     */
    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
        setScale(mScale, getWidth() / 2f, getHeight() / 2f);
    }

    private void setScale(float scale, float focusX, float focusY) {
        mScale = Math.max(1.0f, Math.min(mMaximumScale, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(mScale);
        setScaleY(mScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Taps still reach the click listener.
        return super.onTouchEvent(event) || mScaleDetector.isInProgress();
    }
}
