// Stand-in for firebase-messaging's FirebaseMessagingService: started with a message (action com.google.firebase.MESSAGING_EVENT, the message as extras) or a new token, it calls onMessageReceived or onNewToken.
// As the library does, a message with a notification part that arrives while the app is not in the foreground goes to the tray instead; its tap starts the launcher activity with the message's data as extras.
package com.google.firebase.messaging;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";
    private static final String TRAY_CHANNEL_ID = "push_messages";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                RemoteMessage message = new RemoteMessage(extras != null ? extras : new Bundle());
                if (message.getNotification() != null && !isAppForeground()) {
                    displayNotification(message);
                } else {
                    onMessageReceived(message);
                }
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The app's process is in the foreground, as the phone's activity manager tells. */
    private boolean isAppForeground() {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    private void displayNotification(RemoteMessage message) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tray messages always go to this one channel; the library first takes the message's
        // channel id or the default set in the manifest's meta-data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(TRAY_CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(TRAY_CHANNEL_ID, "Push messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only the launcher activity opens; a click_action in the notification, which the library
        // uses to pick the activity, is not read here.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            launch.putExtra(entry.getKey(), entry.getValue());
        }
        int requestCode = (int) SystemClock.elapsedRealtime();
        PendingIntent tap = PendingIntent.getActivity(this, requestCode, launch, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String title = message.getNotification().getTitle();
        // The app's icon is always the small icon; the library first looks for a default
        // notification icon in the manifest's meta-data.
        manager.notify("push", requestCode, new NotificationCompat.Builder(this, TRAY_CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(message.getNotification().getBody())
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
