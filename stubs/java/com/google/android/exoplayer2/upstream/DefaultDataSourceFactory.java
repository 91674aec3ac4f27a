// Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory (pre-2.9 API): local URIs are read directly, network ones through the HTTP factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Map;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory mBaseDataSourceFactory;

    /**
     * The context and listener are ignored in this stub, unlike ExoPlayer.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        mBaseDataSourceFactory = baseDataSourceFactory;
    }

    /** The network factory's headers; a file, asset or content URI makes no HTTP request, so they go unused there. */
    @Override
    public Map<String, String> getRequestHeaders() {
        return mBaseDataSourceFactory.getRequestHeaders();
    }
}
