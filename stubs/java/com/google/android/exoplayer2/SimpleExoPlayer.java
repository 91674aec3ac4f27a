// Stand-in for ExoPlayer 2.x's SimpleExoPlayer (pre-2.9 API): a plain player over android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class SimpleExoPlayer {

    /** Told the size of the video being played; 0 x 0 when the media has no picture. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height);
    }

    /** Told when playback is set to play or to pause. */
    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady);
    }

    private static final String TAG = "SimpleExoPlayer";

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    /** The position playback starts from once the media is prepared. */
    private long mPositionMs;
    private SurfaceHolder mSurfaceHolder;
    private VideoListener mVideoListener;
    private EventListener mEventListener;

    SimpleExoPlayer(Context context) {
        mContext = context;
    }

    /** Loads the media source from its start; a source that can't be loaded is a playback error, not an exception. */
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        mPositionMs = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPositionMs > 0) {
                    mp.seekTo((int) mPositionMs);
                }
                if (mPlayWhenReady) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors are only logged here, with the position kept for a later prepare;
                // ExoPlayer reports them to its listeners' onPlayerError.
                Log.e(TAG, "Playback error: " + what + "/" + extra);
                mPositionMs = getContentPosition();
                mPrepared = false;
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mVideoListener != null) {
                    mVideoListener.onVideoSizeChanged(width, height);
                }
            }
        });
        if (mSurfaceHolder != null) {
            mediaPlayer.setDisplay(mSurfaceHolder);
        }
        try {
            mediaPlayer.setDataSource(mContext, mediaSource.getUri(), mediaSource.getDataSourceFactory().getRequestHeaders());
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Source error: " + mediaSource.getUri(), e);
            releaseMediaPlayer();
        }
    }

    public void seekTo(long positionMs) {
        mPositionMs = positionMs;
        if (mPrepared) {
            mMediaPlayer.seekTo((int) positionMs);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            } else if (!playWhenReady && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
        // The listener hears every call, even one that changes nothing; ExoPlayer notifies only
        // when playWhenReady actually changes.
        if (mEventListener != null) {
            mEventListener.onPlayerStateChanged(playWhenReady);
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public long getContentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mPositionMs;
    }

    public void release() {
        releaseMediaPlayer();
        mSurfaceHolder = null;
        mVideoListener = null;
        mEventListener = null;
    }

    /** Where the picture goes; null while there is no surface. */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void setVideoListener(VideoListener videoListener) {
        mVideoListener = videoListener;
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mPrepared) {
                mPositionMs = mMediaPlayer.getCurrentPosition();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }
}
