// Stand-in for android-maps-utils' GeoJsonMultiPoint.
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonMultiPoint implements Geometry {
    private final List<GeoJsonPoint> mPoints;

    public GeoJsonMultiPoint(List<GeoJsonPoint> points) {
        // A null list is stored here; the library throws IllegalArgumentException for null
        // geometries.
        mPoints = points;
    }

    public List<GeoJsonPoint> getPoints() {
        return mPoints;
    }

    @Override
    public String getGeometryType() {
        return "MultiPoint";
    }

    @Override
    public String toString() {
        return "MultiPoint{points=" + mPoints + "}";
    }
}
