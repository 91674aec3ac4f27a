// Stand-in for ExoPlayer 2.x's DefaultDashChunkSource: its Factory, which the media source is built with.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    public static final class Factory {
        /** The plain player loads the segments with the manifest request's headers, so this factory is not asked. */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultDashChunkSource() {
    }
}
