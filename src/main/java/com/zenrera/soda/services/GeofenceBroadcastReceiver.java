/*
 * Forwards each geofence broadcast unchanged to GeofenceTransitionsJobIntentService, so the event
 * is handled as enqueued background work and not inside onReceive.
 */
package com.zenrera.soda.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("LOCATION LINKS: GeofenceBroadcastReceiver:onReceive");

        GeofenceTransitionsJobIntentService.enqueueWork(context, intent);
    }
}
