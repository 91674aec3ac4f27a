// Stand-in for ExoPlayer 2.x's SsMediaSource (pre-2.9 constructor): a SmoothStreaming manifest, handed to android.media.MediaPlayer as is.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {
    private final Uri mUri;
    private final DataSource.Factory mManifestDataSourceFactory;

    /**
     * The plain player loads the manifest and its chunks in one request chain, with the manifest
     * factory's headers. The app listens to no source events (it passes no handler or listener).
     */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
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
