// Stand-in for ExoPlayer 2.x's AdaptiveTrackSelection (pre-2.9 API): its Factory, which DefaultTrackSelector is built with.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    public static final class Factory {
        /** android.media.MediaPlayer adapts the stream quality itself, so no estimate is read from the meter. */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }

    private AdaptiveTrackSelection() {
    }
}
