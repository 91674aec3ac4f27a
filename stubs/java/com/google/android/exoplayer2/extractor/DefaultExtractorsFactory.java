// Stand-in for ExoPlayer 2.x's DefaultExtractorsFactory: the container formats are read by android.media.MediaPlayer itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
