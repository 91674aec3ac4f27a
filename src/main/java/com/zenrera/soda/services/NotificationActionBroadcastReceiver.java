/*
 * Handles taps on a notification's action button. For the silence action, it adds the link id
 * carried by the intent to a stored set of silenced links, then dismisses the notification whose
 * id came with the intent. The selected entity id, read from preferences with a string resource as
 * fallback, is used as the key suffix, so each entity keeps its own silenced set. A null or
 * unknown action does nothing.
 */
package com.zenrera.soda.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.SodaSharedPreferences;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver {

    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";

    public static final String ACTION_LOCATION_LINK_NOTIFICATION_SILENCE = "action_location_link_notification_silence";
    public static final String EXTRA_LOCATION_LINK_ID = "extra_location_link_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // -1 stands for "no id sent" and is checked before cancelling below.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);

        Timber.d("NOTIFICATION ACTION RECEIVED: Notification Id = " + notificationId);

        if(action != null) {
            switch (action) {
                case ACTION_LOCATION_LINK_NOTIFICATION_SILENCE: {
                    String locationLinkId = intent.getStringExtra(EXTRA_LOCATION_LINK_ID);
                    // A null or empty link id skips the store, but the notification is still
                    // cancelled below.
                    if (!TextUtils.isEmpty(locationLinkId)) {
                        String defaultEntityId = context.getString(R.string.entity_id);

                        String selectedEntityId = SodaSharedPreferences.getInstance().get(context, "pref_selected_target_entity_id", defaultEntityId);
                        String silencedLinksKey = SodaSharedPreferences.keyWithSuffix("pref_silenced_location_links", selectedEntityId);
                        // Read, add, write back: adding an id already present leaves the stored
                        // contents the same.
                        Set<String> silenceLocationLinkSet = SodaSharedPreferences.getInstance().get(context, silencedLinksKey, new HashSet<>());
                        silenceLocationLinkSet.add(locationLinkId);
                        SodaSharedPreferences.getInstance().put(context, silencedLinksKey, silenceLocationLinkSet);
                    }

                    // Cancelling does not depend on the link id.
                    if (notificationId != -1) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notificationId);
                    }
                    break;
                }
            }
        }
    }

}
