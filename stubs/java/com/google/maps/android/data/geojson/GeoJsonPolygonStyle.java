// Stand-in for android-maps-utils' GeoJsonPolygonStyle: how a polygon feature is drawn.
package com.google.maps.android.data.geojson;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

public class GeoJsonPolygonStyle {
    private int mStrokeColor = Color.BLACK;
    private int mFillColor = Color.TRANSPARENT;
    private float mStrokeWidth = 10.0f;

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    PolygonOptions toPolygonOptions(List<List<LatLng>> rings) {
        PolygonOptions options = new PolygonOptions().addAll(rings.get(0))
                .strokeColor(mStrokeColor).fillColor(mFillColor).strokeWidth(mStrokeWidth).clickable(true);
        for (int i = 1; i < rings.size(); i++) {
            options.addHole(rings.get(i));
        }
        return options;
    }
}
