// Stand-in for play-services-maps' UiSettings.
package com.google.android.gms.maps;

public final class UiSettings {
    private final MapView mView;
    boolean mMyLocationButtonEnabled = true;
    /** The plain map has no toolbar; the setting is kept as the app chose it. */
    boolean mMapToolbarEnabled = true;

    UiSettings(MapView view) {
        mView = view;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
        mView.updateMyLocationButton();
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
