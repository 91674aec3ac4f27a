// Stand-in for android-maps-utils' GeoJsonMultiLineString.
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Geometry;

import java.util.List;

public class GeoJsonMultiLineString implements Geometry {
    private final List<GeoJsonLineString> mLineStrings;

    public GeoJsonMultiLineString(List<GeoJsonLineString> lineStrings) {
        // A null list is stored here; the library throws IllegalArgumentException for null
        // geometries.
        mLineStrings = lineStrings;
    }

    public List<GeoJsonLineString> getLineStrings() {
        return mLineStrings;
    }

    @Override
    public String getGeometryType() {
        return "MultiLineString";
    }

    @Override
    public String toString() {
        return "MultiLineString{lineStrings=" + mLineStrings + "}";
    }
}
