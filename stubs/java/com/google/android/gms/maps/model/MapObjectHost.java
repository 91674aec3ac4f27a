// Stand-in for play-services-maps' internal delegate behind Marker, Polyline and Polygon: the map that shows them.
package com.google.android.gms.maps.model;

public interface MapObjectHost {
    void showInfoWindow(Marker marker);

    void remove(Object mapObject);
}
