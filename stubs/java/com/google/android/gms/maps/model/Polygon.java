// Stand-in for play-services-maps' Polygon.
package com.google.android.gms.maps.model;

/**
 * Only removal exists here; the real Polygon also has getters and setters.
 */
public final class Polygon {
    private final MapObjectHost mHost;

    public Polygon(MapObjectHost host) {
        mHost = host;
    }

    public void remove() {
        mHost.remove(this);
    }
}
