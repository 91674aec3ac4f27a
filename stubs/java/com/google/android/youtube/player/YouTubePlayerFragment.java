// Stand-in for the YouTube Android Player API's YouTubePlayerFragment: a plain player that cues a video id, plays and pauses on a tap and keeps its position.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

/**
 * Instead of streaming the video, as the real fragment does, it shows a black TextView with a play
 * or pause sign, the video id and the position, and a tap toggles playing.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private static final String STATE_VIDEO_ID = "youtube_player_video_id";
    private static final String STATE_POSITION = "youtube_player_position";

    private String mDeveloperKey;
    private YouTubePlayer.OnInitializedListener mListener;
    private Bundle mRestoredState;
    private PlainPlayer mPlayer;
    private TextView mView;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mDeveloperKey = developerKey;
        mListener = listener;
        if (mView != null) {
            initializePlayer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestoredState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(getActivity());
        mView.setBackgroundColor(Color.BLACK);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null && !mPlayer.mReleased && mPlayer.mVideoId != null) {
                    if (mPlayer.mPlaying) {
                        mPlayer.pause();
                    } else {
                        mPlayer.play();
                    }
                }
            }
        });
        if (mPlayer != null) {
            mPlayer.show();
        }
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListener != null && mPlayer == null) {
            initializePlayer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayer != null && !mPlayer.mReleased && mPlayer.mVideoId != null) {
            outState.putString(STATE_VIDEO_ID, mPlayer.mVideoId);
            outState.putInt(STATE_POSITION, mPlayer.getCurrentTimeMillis());
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    private void initializePlayer() {
        if (TextUtils.isEmpty(mDeveloperKey)) {
            mListener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        mPlayer = new PlainPlayer();
        // A player whose fragment was recreated comes back with the video and position it had.
        boolean restored = mRestoredState != null && mRestoredState.getString(STATE_VIDEO_ID) != null;
        if (restored) {
            mPlayer.cueVideo(mRestoredState.getString(STATE_VIDEO_ID), mRestoredState.getInt(STATE_POSITION));
        } else {
            mPlayer.show();
        }
        mListener.onInitializationSuccess(this, mPlayer, restored);
    }

    private final class PlainPlayer implements YouTubePlayer {
        String mVideoId;
        boolean mPlaying;
        boolean mReleased;
        private int mPositionMillis;
        private long mPlayStartedAt;

        @Override
        public void cueVideo(String videoId) {
            cueVideo(videoId, 0);
        }

        @Override
        public void cueVideo(String videoId, int timeMillis) {
            checkNotReleased();
            mVideoId = videoId;
            mPositionMillis = timeMillis;
            mPlaying = false;
            show();
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            // While playing, the position is the stored one plus the elapsed clock time, so 5000
            // ms stored and 2500 ms since play give 7500; unlike a real player, it keeps growing
            // with no video length to stop it.
            return mPlaying ? mPositionMillis + (int) (SystemClock.elapsedRealtime() - mPlayStartedAt) : mPositionMillis;
        }

        void play() {
            checkNotReleased();
            mPlayStartedAt = SystemClock.elapsedRealtime();
            mPlaying = true;
            show();
        }

        @Override
        public void pause() {
            checkNotReleased();
            mPositionMillis = getCurrentTimeMillis();
            mPlaying = false;
            show();
        }

        @Override
        public void release() {
            if (!mReleased) {
                mPositionMillis = getCurrentTimeMillis();
                mPlaying = false;
                mReleased = true;
            }
        }

        private void checkNotReleased() {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        void show() {
            if (mView == null) {
                return;
            }
            if (mVideoId == null) {
                mView.setText("");
                return;
            }
            int seconds = mPositionMillis / 1000;
            mView.setText(String.format(Locale.US, "%s %s  %d:%02d", mPlaying ? "\u25B6" : "\u23F8", mVideoId, seconds / 60, seconds % 60));
        }
    }
}
