// Stand-in for play-services-maps' Polyline.
package com.google.android.gms.maps.model;

/**
 * Only removal exists here; the real Polyline also has getters and setters.
 */
public final class Polyline {
    private final MapObjectHost mHost;

    public Polyline(MapObjectHost host) {
        mHost = host;
    }

    public void remove() {
        mHost.remove(this);
    }
}
