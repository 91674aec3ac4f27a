// Stand-in for android-maps-utils' GeoJsonMultiPolygon.
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonMultiPolygon implements Geometry {
    private final List<GeoJsonPolygon> mPolygons;

    public GeoJsonMultiPolygon(List<GeoJsonPolygon> polygons) {
        // A null list is stored here; the library throws IllegalArgumentException for null
        // geometries.
        mPolygons = polygons;
    }

    public List<GeoJsonPolygon> getPolygons() {
        return mPolygons;
    }

    @Override
    public String getGeometryType() {
        return "MultiPolygon";
    }

    @Override
    public String toString() {
        return "MultiPolygon{polygons=" + mPolygons + "}";
    }
}
