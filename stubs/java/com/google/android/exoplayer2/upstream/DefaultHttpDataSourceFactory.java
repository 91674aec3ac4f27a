// Stand-in for ExoPlayer 2.x's DefaultHttpDataSourceFactory (pre-2.9 API): HTTP requests that carry the given user agent.
package com.google.android.exoplayer2.upstream;

import java.util.Collections;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String mUserAgent;

    /**
     * The listener is ignored in this stub, unlike ExoPlayer.
     */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        mUserAgent = userAgent;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return Collections.singletonMap("User-Agent", mUserAgent);
    }
}
