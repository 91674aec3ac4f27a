// Stand-in for android-maps-utils' GeoJsonPoint.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

public class GeoJsonPoint implements Geometry {
    private final LatLng mCoordinates;

    public GeoJsonPoint(LatLng coordinates) {
        // Null coordinates are kept here; the library throws IllegalArgumentException instead.
        mCoordinates = coordinates;
    }

    public LatLng getCoordinates() {
        return mCoordinates;
    }

    @Override
    public String getGeometryType() {
        return "Point";
    }

    @Override
    public String toString() {
        return "Point{coordinates=" + mCoordinates + "}";
    }
}
