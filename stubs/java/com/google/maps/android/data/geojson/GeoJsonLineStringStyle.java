// Stand-in for android-maps-utils' GeoJsonLineStringStyle: how a line feature is drawn.
package com.google.maps.android.data.geojson;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class GeoJsonLineStringStyle {
    private int mColor = Color.BLACK;
    private float mWidth = 10.0f;
    private boolean mClickable = true;

    public void setColor(int color) {
        mColor = color;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    PolylineOptions toPolylineOptions(List<LatLng> points) {
        return new PolylineOptions().addAll(points).color(mColor).width(mWidth).clickable(mClickable);
    }
}
