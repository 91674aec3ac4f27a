/*
 * Acts on an int command extra. QUERY asks the server for a change summary, choosing the
 * "published" or "beta" channel by whether a "tenant_user_token" is stored. NOTIFY posts the
 * stored summary message once, clears it, and then schedules the next query and notification
 * through ChangeNotificationManager. Both commands do their server or notification work only while
 * the app is in the background.
 */
package com.zenrera.soda.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.data.ChangeNotificationManager;
import com.zenrera.soda.utils.NotificationUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;

import timber.log.Timber;

public class ChangeNotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String CHANGE_NOTIFICATION_COMMAND = "change_notification_command";
    public static final int CHANGE_NOTIFICATION_COMMAND_QUERY = 1;
    public static final int CHANGE_NOTIFICATION_COMMAND_NOTIFY = 2;

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing extra gives 0, which matches no case, so the intent is ignored.
        int command = intent.getIntExtra(CHANGE_NOTIFICATION_COMMAND, 0);
        Timber.d("CHANGE NOTIFICATION: onReceive: " + intent);


        switch (command) {
            case CHANGE_NOTIFICATION_COMMAND_QUERY:
                Timber.d("CHANGE NOTIFICATION: Handling CHANGE_NOTIFICATION_COMMAND_QUERY");
                // While the app is in the foreground, no summary is requested.
                if (!SodaApp.get().isAppInForeground()) {

                    String authKey = SodaSharedPreferences.getInstance().get(SodaApp.get(), "tenant_user_token", "");
                    if (TextUtils.isEmpty(authKey)) {
                        //published is for non-beta users
                        ApiClient.getInstance().getChangeSummary("published");
                    } else {
                        //beta is for all beta users
                        ApiClient.getInstance().getChangeSummary("beta");
                    }

                }
                break;

            case CHANGE_NOTIFICATION_COMMAND_NOTIFY:
                Timber.d("CHANGE NOTIFICATION: Handling CHANGE_NOTIFICATION_COMMAND_NOTIFY");
                if (!SodaApp.get().isAppInForeground()) {
                    String message =  SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_change_summary_notification_message", "");
                    if (!TextUtils.isEmpty(message)) {
                        Timber.d("CHANGE NOTIFICATION: Notification message = " + message);
                        NotificationUtils.sendChangeSummaryNotification(message);
                        // Clearing the message after posting it means the same summary is not
                        // shown again on the next NOTIFY.
                        SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_change_summary_notification_message", "");
                    }
                }
                // Rescheduling runs even when the app is in the foreground or no message is
                // stored, which keeps the cycle going. QUERY does not reschedule.
                ChangeNotificationManager.getInstance().scheduleQueryForChanges();
                ChangeNotificationManager.getInstance().scheduleNotification();
                break;
        }
    }
}
