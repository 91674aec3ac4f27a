/*
 * Posts, schedules and cancels system notifications for file downloads, location links, change
 * summaries and queued form submissions. Each kind uses its own channel id. The sending methods
 * take the application Context from SodaApp and the NotificationManager. On Android O and later
 * they create their channel just before building, so no separate setup call is needed. A
 * notification id is the caller's numeric id when it parses, otherwise a fixed constant for that
 * kind. Location link ids also serve as PendingIntent request codes, so a later exit, reschedule
 * or cancel reaches the same entries. Location link notifications are either shown at once or
 * deferred through AlarmManager to ScheduledNotificationBroadcastReceiver, and
 * cancelLocationLinkNotification removes that pending alarm.
 */
package com.zenrera.soda.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zenrera.soda.R;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.services.NotificationActionBroadcastReceiver;
import com.zenrera.soda.services.ScheduledNotificationBroadcastReceiver;
import com.zenrera.soda.views.SodaApp;
import com.zenrera.soda.views.SplashActivity;

import java.util.Date;

import timber.log.Timber;

public class NotificationUtils {
    private static final String FILE_DOWNLOAD_NOTIFICATION_CHANNEL_ID = "com.zenrera.soda.file_download";
    /**
     * Posting with an id that is already showing replaces that notification, so every download
     * that falls back to this fixed id shows as a single entry.
     */
    private static final int FILE_DOWNLOAD_FIXED_NOTIFICATION_ID = 111111111;

    private static final String LOCATION_LINK_NOTIFICATION_CHANNEL_ID = "com.zenrera.soda.location_links";
    /**
     * Shared by every location link whose id fails to parse, so such links replace and cancel each
     * other's notification.
     */
    private static int LOCATION_LINK_DEFAULT_NOTIFICATION_ID = 111111112;

    private static String CHANGE_SUMMARY_NOTIFICATION_CHANNEL_ID = "com.zenrera.soda.change_summary";
    /**
     * Change summaries always use this id, so a new summary replaces the previous one and
     * clearChangeSummaryNotification can remove it without being given an id.
     */
    private static int CHANGE_SUMMARY_FIXED_NOTIFICATION_ID = 111111113;

    private static String FORM_SUBMISSION_NOTIFICATION_CHANNEL_ID = "com.zenrera.soda.form_submission";
    /**
     * Fallback for submissions whose id fails to parse; all of them share this one notification
     * slot.
     */
    private static int FORM_SUBMISSION_DEFAULT_NOTIFICATION_ID = 111111114;

    /**
     * Shows a low-importance download notification that opens the caller's PendingIntent when
     * tapped and dismisses itself after the tap.
     */
    public static void sendFileDownloadNotification(String id, String title, String text, PendingIntent pendingIntent) {
        Context context = SodaApp.get().getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            int notificationId = FILE_DOWNLOAD_FIXED_NOTIFICATION_ID;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = context.getString(R.string.location_link_notification_channel_name);
                // Creating a channel whose id already exists does not fail, but the system keeps
                // the importance set when the channel was first created, so editing IMPORTANCE_LOW
                // here does not change channels already on a device.
                NotificationChannel mChannel = new NotificationChannel(FILE_DOWNLOAD_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);

                try {
                    // Any exception from parsing leaves the fixed download id in place.
                    notificationId = StringUtils.parseInt(id);
                } catch (Exception e) {
                    notificationId = FILE_DOWNLOAD_FIXED_NOTIFICATION_ID;
                }
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(Notification.PRIORITY_LOW) // this is deprecated, use channel importance instead
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below O there are no channels and the priority set above governs; from O onward
                // the channel's importance does.
                mBuilder.setChannelId(FILE_DOWNLOAD_NOTIFICATION_CHANNEL_ID);
            }

            Notification notification = mBuilder.build();

            // Posting with an id already in use updates that notification instead of adding a
            // second one.
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Convenience form with no location name and no delay, so the notification is shown or removed
     * at once.
     */
    public static void sendLocationLinkNotification(String title, String text, String locationLinkId, int type) {
        sendLocationLinkNotification(title, text, locationLinkId, type, null, 0);
    }

    /**
     * Handles one transition for one location link. Exit cancels the posted notification. Enter
     * builds a notification with a silence action and either posts it now or schedules it. Any
     * other type value does nothing.
     */
    public static void sendLocationLinkNotification(String title, String text, String locationLinkId, int type, String locationName, long delayMillis) {
        Context context = SodaApp.get().getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Worked out before the manager check because exit must cancel the same id that an earlier
        // enter posted under.
        int notificationId = getNotificationId(locationLinkId);

        if (notificationManager != null) {
            if (type == LocationLinkManager.LOCATION_LINK_TRANSITION_EXIT) {
                Timber.d("LOCATION LINKS: Removing device notification");
                // Removes only a notification that is already posted; an alarm set by a delayed
                // enter stays registered, and cancelLocationLinkNotification is what removes that.
                notificationManager.cancel(notificationId);
            } else if (type == LocationLinkManager.LOCATION_LINK_TRANSITION_ENTER) {
                Timber.d("LOCATION LINKS: Sending device notification");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = context.getString(R.string.location_link_notification_channel_name);
                    NotificationChannel mChannel = new NotificationChannel(LOCATION_LINK_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                }

                Timber.d("LOCATION LINKS: Notification Id = " + notificationId);

                // The silence action broadcast carries the notification id and the link id so the
                // receiver knows which link was silenced; using notificationId as the request code
                // gives each link its own broadcast PendingIntent.
                Intent intent = new Intent(context, NotificationActionBroadcastReceiver.class);
                intent.setAction("action_location_link_notification_silence");
                intent.putExtra("extra_notification_id", notificationId);
                intent.putExtra("extra_location_link_id", locationLinkId);
                PendingIntent silencePendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, 0);

                Intent activityIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
                // A null or empty link id adds no extra, so the launch intent then carries no link
                // id.
                if (!TextUtils.isEmpty(locationLinkId)) {
                    activityIntent.putExtra("location_link_id", locationLinkId);
                }

                // Builds the back stack from the parent activities declared for SplashActivity in
                // the manifest and then activityIntent, so Back from the opened screen follows
                // that declared hierarchy.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addParentStack(SplashActivity.class);
                taskStackBuilder.addNextIntent(activityIntent);

                // The notification id is the request code, so each link keeps its own content
                // PendingIntent and FLAG_UPDATE_CURRENT only refreshes the extras of that link.
                PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .addAction(0, context.getString(R.string.notification_action_label_silence), silencePendingIntent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(LOCATION_LINK_NOTIFICATION_CHANNEL_ID);
                }

                builder.setAutoCancel(true);


                // A positive delay defers posting: the fully built Notification goes as an extra
                // to ScheduledNotificationBroadcastReceiver, and an exact alarm fires it. For
                // example, a delayMillis of 30000 sets the alarm 30 seconds after now, while zero
                // or a negative value posts immediately.
                if (delayMillis > 0) {
                    long scheduledDate = System.currentTimeMillis() + delayMillis;
                    Timber.d("LL SCHEDULING: " + ((locationName == null) ? "" : locationName + ": ") + "scheduling location link notification for " + new Date(scheduledDate));

                    Intent notificationIntent = new Intent(context, ScheduledNotificationBroadcastReceiver.class);
                    // The id travels with the notification so the receiver has the same id that
                    // the exit branch cancels.
                    notificationIntent.putExtra(ScheduledNotificationBroadcastReceiver.NOTIFICATION_ID, notificationId);

                    if (!TextUtils.isEmpty(locationName)) {
                        notificationIntent.putExtra(ScheduledNotificationBroadcastReceiver.NOTIFICATION_NAME, locationName);
                    }

                    notificationIntent.putExtra(ScheduledNotificationBroadcastReceiver.NOTIFICATION, builder.build());
                    // Same component and request code that cancelLocationLinkNotification
                    // rebuilds, and PendingIntent matching ignores extras, so that later call
                    // finds this one. FLAG_UPDATE_CURRENT lets a repeat schedule for the same link
                    // replace the carried notification. Setting an alarm again with the same
                    // PendingIntent replaces the earlier alarm.
                    PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // RTC_WAKEUP measures scheduledDate against System.currentTimeMillis
                    // wall-clock time and wakes the device when it is reached.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledDate, pendingNotificationIntent);
                } else {
                    notificationManager.notify(notificationId, builder.build());
                }
            }
        }
    }

    /**
     * Cancels a delayed location link notification that has not yet fired. The PendingIntent is
     * rebuilt from component and request code only, because extras play no part in matching. The
     * name is used only for logging.
     */
    public static void cancelLocationLinkNotification(String locationLinkId, String name) {
        Context context = SodaApp.get().getApplicationContext();
        Timber.d("LL SCHEDULING: " + ((name == null) ? "" : name + ": ") + "cancelling location link notification");

        int notificationId = getNotificationId(locationLinkId);

        Intent notificationIntent = new Intent(context, ScheduledNotificationBroadcastReceiver.class);
        PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling the PendingIntent makes it unusable for any holder, and the AlarmManager
        // cancel removes any alarm registered with a matching intent.
        pendingNotificationIntent.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingNotificationIntent);
    }

    /**
     * Maps a link id to a notification id: the parsed number when parsing succeeds, otherwise the
     * shared location link default.
     */
    private static int getNotificationId(String locationLinkId) {

        int notificationId;
        try {
            notificationId = StringUtils.parseInt(locationLinkId);
        } catch (Exception e) {
            notificationId = LOCATION_LINK_DEFAULT_NOTIFICATION_ID;
        }
        return notificationId;
    }

    /**
     * Posts the change summary under its fixed id, with the full message in an expandable
     * BigTextStyle, and passes the title and message on to SplashActivity when tapped.
     */
    public static void sendChangeSummaryNotification(String message) {
        Context context = SodaApp.get().getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            int notificationId = CHANGE_SUMMARY_FIXED_NOTIFICATION_ID;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = context.getString(R.string.change_summary_notification_channel_name);
                NotificationChannel channel = new NotificationChannel(CHANGE_SUMMARY_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            // The localized title template is formatted with the app name.
            String title = String.format(context.getString(R.string.change_summary_notification_title), context.getString(R.string.app_name));

            Intent activityIntent = new Intent(context, SplashActivity.class);
            activityIntent.putExtra("title", title);
            if (!TextUtils.isEmpty(message)) {
                activityIntent.putExtra("message", message);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this launch
            // intent and overwrites its extras, so tapping a summary still on screen delivers the
            // newest title and message.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Passing the channel id to the builder covers O and later; older versions ignore it
            // and use the priority instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANGE_SUMMARY_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Removes the change summary by its fixed id; it has no effect if none is showing.
     */
    public static void clearChangeSummaryNotification() {
        Context context = SodaApp.get().getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CHANGE_SUMMARY_FIXED_NOTIFICATION_ID);
    }

    /**
     * Shows a queued form submission notice keyed by the caller's id, so different submissions get
     * separate entries and repeating an id replaces its own entry.
     */
    public static void sendQueuedFormSubmissionNotification(String id, String message) {
        Context context = SodaApp.get().getApplicationContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            int notificationId;
            try {
                // Any parse failure falls back to the shared default id, so all such submissions
                // replace each other.
                notificationId = StringUtils.parseInt(id);
            } catch (Exception e) {
                notificationId = FORM_SUBMISSION_DEFAULT_NOTIFICATION_ID;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = context.getString(R.string.queued_form_submission_title);
                NotificationChannel channel = new NotificationChannel(FORM_SUBMISSION_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            Intent activityIntent = new Intent(context, SplashActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = String.format(context.getString(R.string.queued_form_submission_title));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, FORM_SUBMISSION_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            notificationManager.notify(notificationId, builder.build());
        }
    }
}
