// Stand-in for android-maps-utils' GeoJsonFeature: a feature with the styles its geometry is drawn in.
package com.google.maps.android.data.geojson;

import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;

import java.util.Map;

public class GeoJsonFeature extends Feature {
    private final String mId;
    private GeoJsonPointStyle mPointStyle = new GeoJsonPointStyle();
    private GeoJsonLineStringStyle mLineStringStyle = new GeoJsonLineStringStyle();
    private GeoJsonPolygonStyle mPolygonStyle = new GeoJsonPolygonStyle();

    public GeoJsonFeature(Geometry geometry, String id, Map<String, String> properties) {
        super(geometry, properties);
        mId = id;
    }

    /**
     * In these three setters a null style is kept and a feature already drawn is not restyled; the
     * real ones throw on null and redraw the feature.
     */
    public void setPointStyle(GeoJsonPointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public void setLineStringStyle(GeoJsonLineStringStyle lineStringStyle) {
        mLineStringStyle = lineStringStyle;
    }

    public void setPolygonStyle(GeoJsonPolygonStyle polygonStyle) {
        mPolygonStyle = polygonStyle;
    }

    GeoJsonPointStyle getPointStyle() {
        return mPointStyle;
    }

    GeoJsonLineStringStyle getLineStringStyle() {
        return mLineStringStyle;
    }

    GeoJsonPolygonStyle getPolygonStyle() {
        return mPolygonStyle;
    }

    @Override
    public String toString() {
        return "Feature{id=" + mId + ", geometry=" + getGeometry() + ", properties=" + mProperties + "}";
    }
}
