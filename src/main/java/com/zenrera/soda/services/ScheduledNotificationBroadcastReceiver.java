/*
 * Receives a notification that was built in advance and packed into the intent, along with its id
 * and an optional name that is used only in log lines. It posts the notification only if the app
 * is not in the foreground at the moment of delivery; otherwise it drops the notification and only
 * logs.
 */
package com.zenrera.soda.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrera.soda.views.SodaApp;

import timber.log.Timber;

public class ScheduledNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Senders must put extras under these same keys.
     */
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION_NAME = "notification_name";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id defaults to 0, so notifications sent without an id all share id 0 and
        // replace one another.
        int nid = intent.getIntExtra(NOTIFICATION_ID, 0);
        String notificationName = intent.getStringExtra(NOTIFICATION_NAME);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        if(!SodaApp.get().isAppInForeground()) {
            Timber.d("LL SCHEDULING: " + (notificationName == null ? "" : notificationName + ": ") + "showing scheduled notification");
            notificationManager.notify(nid, notification);
        } else {
            Timber.d("LL SCHEDULING: " + (notificationName == null ? "" : notificationName + ": ") + "app in foreground, NOT showing scheduled notification");
        }
    }

}
