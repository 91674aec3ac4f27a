// Stand-in for ExoPlayer 2.x's SimpleExoPlayerView (pre-2.9 API): the video surface, the artwork for media without a picture, and the controller laid out in it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView mSurfaceView;
    private final ImageView mArtworkView;
    private boolean mSurfaceValid;
    private boolean mHasVideo;
    private PlaybackControlView mController;
    private SimpleExoPlayer mPlayer;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // added before the children of the layout, so the controller lies on top of them
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mArtworkView = new ImageView(context);
        mArtworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mArtworkView.setVisibility(View.GONE);
        addView(mArtworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceValid = true;
                if (mPlayer != null) {
                    mPlayer.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceValid = false;
                if (mPlayer != null) {
                    mPlayer.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    /**
     * The controller is only a PlaybackControlView placed among the layout's children, the last
     * one found; ExoPlayer's view makes its own controller.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PlaybackControlView) {
                mController = (PlaybackControlView) getChildAt(i);
            }
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer != null) {
            mPlayer.setVideoListener(null);
            mPlayer.setVideoSurfaceHolder(null);
        }
        mPlayer = player;
        mHasVideo = false;
        if (player != null) {
            player.setVideoSurfaceHolder(mSurfaceValid ? mSurfaceView.getHolder() : null);
            player.setVideoListener(new SimpleExoPlayer.VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height) {
                    mHasVideo = width > 0 && height > 0;
                    updateArtwork();
                }
            });
        }
        if (mController != null) {
            mController.setPlayer(player);
        }
        updateArtwork();
    }

    /** Shown in place of the picture while the media has none (e.g. audio). */
    public void setDefaultArtwork(Bitmap defaultArtwork) {
        mArtworkView.setImageBitmap(defaultArtwork);
        updateArtwork();
    }

    private void updateArtwork() {
        mArtworkView.setVisibility(!mHasVideo && mArtworkView.getDrawable() != null ? View.VISIBLE : View.GONE);
    }
}
