// Stand-in for ExoPlayer 2.x's PlaybackControlView (pre-2.9 API): holds the controls laid out in it, with a play/pause button in its middle.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlaybackControlView extends FrameLayout {

    private final TextView mPlayPauseButton;
    private SimpleExoPlayer mPlayer;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // added before the children of the layout; a word in white on a dark box, over a picture or the black
        mPlayPauseButton = new TextView(context);
        mPlayPauseButton.setTextColor(Color.WHITE);
        mPlayPauseButton.setBackgroundColor(0xB0000000);
        mPlayPauseButton.setTextSize(18);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mPlayPauseButton.setPadding(2 * padding, padding, 2 * padding, padding);
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                }
            }
        });
        // Always shown; ExoPlayer's control view also has a seek bar and hides itself after five
        // seconds.
        addView(mPlayPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updatePlayPauseButton(false);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (mPlayer != null) {
            mPlayer.setEventListener(null);
        }
        mPlayer = player;
        if (player != null) {
            player.setEventListener(new SimpleExoPlayer.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady) {
                    updatePlayPauseButton(playWhenReady);
                }
            });
        }
        updatePlayPauseButton(player != null && player.getPlayWhenReady());
    }

    /** Pause while it plays or is about to, else Play. */
    private void updatePlayPauseButton(boolean playWhenReady) {
        mPlayPauseButton.setText(playWhenReady ? "Pause" : "Play");
    }
}
