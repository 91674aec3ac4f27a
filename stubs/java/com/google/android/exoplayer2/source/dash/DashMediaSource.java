// Stand-in for ExoPlayer 2.x's DashMediaSource (pre-2.9 constructor): a DASH manifest, handed to android.media.MediaPlayer as is.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {
    private final Uri mUri;
    private final DataSource.Factory mManifestDataSourceFactory;

    /**
     * The plain player loads the manifest and its segments in one request chain, with the manifest
     * factory's headers. The app listens to no source events (it passes no handler or listener).
     */
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
        mUri = manifestUri;
        mManifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return mManifestDataSourceFactory;
    }
}
