// Stand-in for android-maps-utils' GeoJsonPolygon: the outer ring first, then the holes.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonPolygon implements Geometry {
    private final List<List<LatLng>> mCoordinates;

    public GeoJsonPolygon(List<List<LatLng>> coordinates) {
        // Null coordinates are kept here; the library throws IllegalArgumentException instead.
        mCoordinates = coordinates;
    }

    public List<List<LatLng>> getCoordinates() {
        return mCoordinates;
    }

    @Override
    public String getGeometryType() {
        return "Polygon";
    }

    @Override
    public String toString() {
        return "Polygon{coordinates=" + mCoordinates + "}";
    }
}
