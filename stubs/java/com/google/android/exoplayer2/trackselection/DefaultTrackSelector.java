// Stand-in for ExoPlayer 2.x's DefaultTrackSelector (pre-2.9 API): android.media.MediaPlayer under the plain player picks the tracks itself.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
