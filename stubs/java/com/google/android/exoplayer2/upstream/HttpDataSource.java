// Stand-in for ExoPlayer 2.x's HttpDataSource: the factory type for HTTP(S) media requests.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
