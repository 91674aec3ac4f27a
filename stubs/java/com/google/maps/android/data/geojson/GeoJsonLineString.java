// Stand-in for android-maps-utils' GeoJsonLineString.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonLineString implements Geometry {
    private final List<LatLng> mCoordinates;

    public GeoJsonLineString(List<LatLng> coordinates) {
        // Null coordinates are kept here; the library throws IllegalArgumentException instead.
        mCoordinates = coordinates;
    }

    public List<LatLng> getCoordinates() {
        return mCoordinates;
    }

    @Override
    public String getGeometryType() {
        return "LineString";
    }

    @Override
    public String toString() {
        return "LineString{coordinates=" + mCoordinates + "}";
    }
}
