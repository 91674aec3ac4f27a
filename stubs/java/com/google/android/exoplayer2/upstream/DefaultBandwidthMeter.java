// Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter: the media's bytes flow through android.media.MediaPlayer, so there is nothing for it to measure.
package com.google.android.exoplayer2.upstream;

/**
 * Empty in this stub, unlike ExoPlayer's, which measures bitrate.
 */
public final class DefaultBandwidthMeter {
}
