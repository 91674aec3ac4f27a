// Stand-in for the Google VR SDK's VrPanoramaView: shows the loaded panorama plainly, the full height of the view, panned sideways by dragging.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VrPanoramaView extends FrameLayout {
    private Bitmap mBitmap;
    private boolean mPaused;
    private float mPanX;
    private float mLastTouchX;

    public static class Options {
        public static final int TYPE_MONO = 1;

        public int inputType = TYPE_MONO;
    }

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Only mono panoramas are shown (Options.TYPE_MONO). */
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        // options is ignored, so a TYPE_STEREO_OVER_UNDER image is drawn as one picture instead of
        // being split per eye.
        mBitmap = bitmap;
        mPanX = 0;
        invalidate();
    }

    /** While paused the picture stays but no longer pans. */
    public void pauseRendering() {
        mPaused = true;
    }

    public void resumeRendering() {
        mPaused = false;
        invalidate();
    }

    /** Releases the panorama; the view shows nothing afterwards. */
    public void shutdown() {
        mBitmap = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mPaused) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mPanX += event.getX() - mLastTouchX;
            invalidate();
        }
        mLastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getHeight() == 0) {
            return;
        }
        Rect source = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        float width = mBitmap.getWidth() * (getHeight() / (float) mBitmap.getHeight());
        // The panorama wraps around: tiles repeat to the left and right of the panned position.
        float left = mPanX % width;
        if (left > 0) {
            left -= width;
        }
        for (float x = left; x < getWidth(); x += width) {
            canvas.drawBitmap(mBitmap, source, new RectF(x, 0, x + width, getHeight()), null);
        }
    }
}
