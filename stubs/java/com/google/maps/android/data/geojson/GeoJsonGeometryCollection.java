// Stand-in for android-maps-utils' GeoJsonGeometryCollection.
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonGeometryCollection implements Geometry {
    private final List<Geometry> mGeometries;

    public GeoJsonGeometryCollection(List<Geometry> geometries) {
        mGeometries = geometries;
    }

    public List<Geometry> getGeometries() {
        return mGeometries;
    }

    @Override
    public String getGeometryType() {
        return "GeometryCollection";
    }

    @Override
    public String toString() {
        return "GeometryCollection{geometries=" + mGeometries + "}";
    }
}
