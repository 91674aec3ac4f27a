// Stand-in for play-services-location's internal geofence: a circle with the transitions it reports.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

final class CircularGeofence implements Geofence {
    final String mRequestId;
    final double mLatitude;
    final double mLongitude;
    final float mRadius;
    final int mTransitionTypes;
    /** elapsedRealtime at which it expires, or NEVER_EXPIRE. */
    final long mExpirationTime;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes, long expirationTime) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mTransitionTypes = transitionTypes;
        mExpirationTime = expirationTime;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    boolean isExpired() {
        return mExpirationTime != NEVER_EXPIRE && SystemClock.elapsedRealtime() > mExpirationTime;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= mRadius;
    }

    @Override
    public String toString() {
        return "Geofence[" + mRequestId + " CIRCLE lat=" + mLatitude + " lng=" + mLongitude + " radius=" + mRadius
                + " transitions=" + mTransitionTypes + " expires=" + mExpirationTime + "]";
    }
}
