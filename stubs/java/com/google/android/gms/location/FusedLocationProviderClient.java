// Stand-in for play-services-location's FusedLocationProviderClient: reports the location that the phone's side (a test, the launcher) sets with setLocation.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FusedLocationProviderClient {
    /** The phone's current location; null until the phone's side sets one (like a phone without a fix). */
    static volatile Location sLocation;
    /** Listeners registered through LocationServices.FusedLocationApi.requestLocationUpdates. */
    static final List<LocationListener> sListeners = new CopyOnWriteArrayList<>();

    FusedLocationProviderClient() {
    }

    /** The phone's side: the device is now at this location; registered listeners get it on the main thread. */
    public static void setLocation(final Location location) {
        sLocation = location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (LocationListener listener : sListeners) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /**
     * Completes at once with sLocation, null when unset; Play services completes its task later.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(sLocation);
    }
}
