// Stand-in for android-maps-utils' GeoJsonPointStyle: how a point feature's marker looks.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GeoJsonPointStyle {
    private BitmapDescriptor mIcon;

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    MarkerOptions toMarkerOptions(LatLng position) {
        return new MarkerOptions().position(position).icon(mIcon);
    }
}
