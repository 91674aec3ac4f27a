// Stand-in for play-services-location's LocationSettingsStates: which of the phone's location providers were usable.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean mGpsUsable;
    private final boolean mNetworkLocationUsable;

    public LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        mGpsUsable = gpsUsable;
        mNetworkLocationUsable = networkLocationUsable;
    }

    @Override
    public String toString() {
        return "LocationSettingsStates[gps=" + mGpsUsable + ", network=" + mNetworkLocationUsable + "]";
    }
}
