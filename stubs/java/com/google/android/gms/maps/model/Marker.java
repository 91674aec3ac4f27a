// Stand-in for play-services-maps' Marker.
package com.google.android.gms.maps.model;

/**
 * Position, title and snippet are fixed here; the real Marker has setters for each.
 */
public final class Marker {
    private final MapObjectHost mHost;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private Object mTag;

    public Marker(MapObjectHost host, MarkerOptions options) {
        mHost = host;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void remove() {
        mHost.remove(this);
    }
}
