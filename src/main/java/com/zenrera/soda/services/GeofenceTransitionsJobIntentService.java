/*
 * Handles geofencing events enqueued by GeofenceBroadcastReceiver. Events with an error are logged
 * and dropped. For ENTER and EXIT, each triggering geofence's request id is passed to
 * LocationLinkManager.handleGeofenceUpdate with the transition type, and then a single local
 * broadcast, "action_location_link_transition_occurred", announces the transition. Any other
 * transition type is only logged.
 */
package com.zenrera.soda.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.R;
import com.zenrera.soda.data.LocationLinkManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import timber.log.Timber;

public class GeofenceTransitionsJobIntentService extends JobIntentService {
    /**
     * JobIntentService requires the same job id on every enqueueWork call for this service class.
     */
    private static final int JOB_ID = 1414;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceTransitionsJobIntentService.class, JOB_ID, intent);
    }

    /**
     * Handles incoming intents.
     *
     * @param intent sent by Location Services.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Timber.e("LOCATION:LINKS: Geofencing event error: " + geofencingEvent.getErrorCode());
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            Timber.d("LOCATION LINKS: GeoFenceTransition: " + ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) ? "ENTER" : "EXIT"));


            List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();

            // Geofences with an empty request id are skipped. The broadcast below is still sent
            // once per event, even if no id was handled.
            for (Geofence geofence : triggeredGeofences) {
                String id = geofence.getRequestId();

                if (!TextUtils.isEmpty(id)) {
                    LocationLinkManager.getInstance().handleGeofenceUpdate(this, id, geofenceTransition);
                }
            }

            // Broadcast that a transition occurred.
            Timber.d("LOCATION LINKS: Broadcasting transition occurred");
            broadcastTransitionOccurred();

        } else {
            // Log the error.
            Timber.e(getString(R.string.geofence_transition_invalid_type, geofenceTransition));
        }
    }

    private void broadcastTransitionOccurred() {
        Intent intent = new Intent("action_location_link_transition_occurred");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
