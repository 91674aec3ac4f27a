/*
 * Receives Firebase Cloud Messaging callbacks. Refreshed tokens are handed to
 * PushTokenManager.onNewPushToken, which stores and registers them. Each incoming message becomes
 * an in-process local broadcast with ACTION_NOTIFICATION_RECEIVED, carrying the notification title
 * and body plus chosen data-payload fields as string extras.
 */
package com.zenrera.soda.push;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import timber.log.Timber;

public class SodaFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Receivers must register for this action with LocalBroadcastManager. A plain system broadcast
     * receiver does not get it.
     */
    public static final String ACTION_NOTIFICATION_RECEIVED = "action_notification_received";

    /**
     * Each ARG_ value serves both as the data-payload key that is read and as the extra name that
     * is written.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_DATABASE = "database";
    public static final String ARG_MODULE_ID = "module_id";
    public static final String ARG_RECORD_ID = "record_id";
    public static final String ARG_VIEW_TITLE = "view_title";
    public static final String ARG_IS_MENU = "is_menu";

    /**
     * Called when a new token is generated for this app instance.
     */
    @Override
    public void onNewToken(String newToken) {
        Timber.d("Refreshed newToken: " + newToken);

        // Store the token and send it to the server.
        PushTokenManager.getInstance().onNewPushToken(newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Timber.d("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Timber.d("Message data payload: " + data);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Timber.d("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        // Sent for every message, even one with no notification and none of the known data keys,
        // so receivers must allow any extra to be missing.
        Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
        if (remoteMessage.getNotification() != null) {
            intent.putExtra(ARG_TITLE, remoteMessage.getNotification().getTitle());
            intent.putExtra(ARG_MESSAGE, remoteMessage.getNotification().getBody());
        }

        // Absent or empty values are skipped, so an extra is either missing or non-empty. Values
        // stay strings, "is_menu" included, so receivers read them with getStringExtra.
        if (!TextUtils.isEmpty(data.get(ARG_DATABASE))) {
            intent.putExtra(ARG_DATABASE, data.get(ARG_DATABASE));
        }

        if (!TextUtils.isEmpty(data.get(ARG_MODULE_ID))) {
            intent.putExtra(ARG_MODULE_ID, data.get(ARG_MODULE_ID));
        }

        if (!TextUtils.isEmpty(data.get(ARG_RECORD_ID))) {
            intent.putExtra(ARG_RECORD_ID, data.get(ARG_RECORD_ID));
        }

        if (!TextUtils.isEmpty(data.get(ARG_VIEW_TITLE))) {
            intent.putExtra(ARG_VIEW_TITLE, data.get(ARG_VIEW_TITLE));
        }

        if (!TextUtils.isEmpty(data.get(ARG_IS_MENU))) {
            intent.putExtra(ARG_IS_MENU, data.get(ARG_IS_MENU));
        }

        // Delivered only to receivers registered in this process, through the application context.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


}
