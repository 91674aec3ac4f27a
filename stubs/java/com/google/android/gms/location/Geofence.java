// Stand-in for play-services-location's Geofence and Geofence.Builder.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private long mExpirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds even with no request id, region, transition types or expiration (which means
         * NEVER_EXPIRE here); the library throws IllegalArgumentException for any unset.
         */
        public Geofence build() {
            long expirationTime = mExpirationDuration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + mExpirationDuration;
            return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius, mTransitionTypes, expirationTime);
        }
    }
}
