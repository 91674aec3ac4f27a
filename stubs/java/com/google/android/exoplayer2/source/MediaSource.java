// Stand-in for ExoPlayer 2.x's MediaSource: what the plain player loads (the media's Uri and the factory for its requests).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    Uri getUri();

    /** The factory whose request headers go with the media's requests. */
    DataSource.Factory getDataSourceFactory();
}
