// Stand-in for play-services-location's GeofencingClient: keeps the geofences added; the phone's side fires transitions with fireTransition.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** The geofences the phone is monitoring, by request id, with the app's PendingIntent and context. */
    private static final Map<String, Registration> sRegistrations = new LinkedHashMap<>();

    private final Context mContext;

    GeofencingClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Geofencing needs ACCESS_FINE_LOCATION");
        }
        List<CircularGeofence> entered = new ArrayList<>();
        Location location = FusedLocationProviderClient.sLocation;
        synchronized (sRegistrations) {
            for (Geofence geofence : request.getGeofences()) {
                CircularGeofence circle = (CircularGeofence) geofence;
                // No count limit applies here, while the library fails the task with
                // GEOFENCE_TOO_MANY_GEOFENCES past 100 active geofences per app.
                sRegistrations.put(circle.getRequestId(), new Registration(circle, pendingIntent, mContext));
                if ((request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && (circle.mTransitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0
                        && location != null && circle.contains(location)) {
                    entered.add(circle);
                }
            }
        }
        // Already inside: the initial trigger reports ENTER for those geofences.
        if (!entered.isEmpty()) {
            send(mContext, pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (sRegistrations) {
            for (String requestId : requestIds) {
                sRegistrations.remove(requestId);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * The phone's side: the device crossed these geofences. Each monitored, unexpired geofence that asked
     * for this transition is reported to its app's PendingIntent. Returns how many geofences were reported.
     */
    public static int fireTransition(int transition, String... requestIds) {
        Map<PendingIntent, List<CircularGeofence>> byIntent = new LinkedHashMap<>();
        Map<PendingIntent, Context> contexts = new LinkedHashMap<>();
        synchronized (sRegistrations) {
            for (String requestId : requestIds) {
                Registration registration = sRegistrations.get(requestId);
                if (registration == null || registration.geofence.isExpired()
                        || (registration.geofence.mTransitionTypes & transition) == 0) {
                    continue;
                }
                if (!byIntent.containsKey(registration.pendingIntent)) {
                    byIntent.put(registration.pendingIntent, new ArrayList<CircularGeofence>());
                    contexts.put(registration.pendingIntent, registration.context);
                }
                byIntent.get(registration.pendingIntent).add(registration.geofence);
            }
        }
        int reported = 0;
        for (Map.Entry<PendingIntent, List<CircularGeofence>> entry : byIntent.entrySet()) {
            send(contexts.get(entry.getKey()), entry.getKey(), transition, entry.getValue());
            reported += entry.getValue().size();
        }
        return reported;
    }

    private static void send(Context context, PendingIntent pendingIntent, int transition, List<CircularGeofence> geofences) {
        Intent fillIn = GeofencingEvent.toIntent(transition, geofences);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException("The app's geofence PendingIntent was cancelled", e);
        }
    }

    private static final class Registration {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final Context context;

        Registration(CircularGeofence geofence, PendingIntent pendingIntent, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
        }
    }
}
