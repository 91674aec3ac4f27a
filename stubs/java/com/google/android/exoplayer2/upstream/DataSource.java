// Stand-in for ExoPlayer 2.x's DataSource: its Factory gives the request headers the plain player's requests carry.
package com.google.android.exoplayer2.upstream;

import java.util.Map;

/**
 * Unlike ExoPlayer, this factory has no createDataSource; it only gives headers.
 */
public interface DataSource {

    interface Factory {
        /** Headers for every HTTP request of the media; android.media.MediaPlayer makes the requests. */
        Map<String, String> getRequestHeaders();
    }
}
