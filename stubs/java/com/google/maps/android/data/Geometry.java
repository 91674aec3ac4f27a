// Stand-in for android-maps-utils' Geometry.
package com.google.maps.android.data;

public interface Geometry {
    /** "Point", "LineString", "Polygon", "MultiPoint", "MultiLineString", "MultiPolygon" or "GeometryCollection". */
    String getGeometryType();
}
