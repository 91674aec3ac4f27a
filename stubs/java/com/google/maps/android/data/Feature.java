// Stand-in for android-maps-utils' Feature: a geometry with its string properties.
package com.google.maps.android.data;

import java.util.Map;

public class Feature {
    protected final Map<String, String> mProperties;
    private final Geometry mGeometry;

    public Feature(Geometry geometry, Map<String, String> properties) {
        mGeometry = geometry;
        mProperties = properties;
    }

    public String getProperty(String property) {
        return mProperties.get(property);
    }

    public boolean hasGeometry() {
        return mGeometry != null;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
