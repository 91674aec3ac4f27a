/*
 * Runs the app's background and system-facing behaviour end to end under Robolectric. Each test
 * first calls start(), which keeps the Phone in mPhone for later waits and relaunches. The test
 * then plays the system's part directly: it builds and starts services, sends notification and
 * alarm pending intents, and hands beacon ranging results to the beacon library's callback. A
 * shadow job scheduler records each enqueued work item, so geofence work can be passed to its
 * service through reflection. The view helpers find text by exact, visible match and tap the
 * nearest list row or clickable ancestor. They idle the main looper after each tap, so the next
 * screen or dialog exists when the caller checks for it.
 */
package com.zenrera.soda.views;

import static com.zenrera.soda.views.modules.ModuleScreensTest.assertShows;
import static com.zenrera.soda.views.modules.ModuleScreensTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.push.SodaFirebaseMessagingService;
import com.zenrera.soda.services.ChangeNotificationBroadcastReceiver;
import com.zenrera.soda.services.GeofenceTransitionsJobIntentService;
import com.zenrera.soda.utils.SodaSharedPreferences;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.altbeacon.beacon.service.Callback;
import org.altbeacon.beacon.service.RangingData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The system jobs: push notifications and their history, the change summary, location-triggered content,
 * settings and refresh, issue reports, home-screen shortcuts and the beta preview, each from the app's
 * start on the stand-in server's organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class, SystemJobsTest.ShadowJobRunner.class})
public class SystemJobsTest {

    // The upper bound for waits on app screens in this class.
    private static final Duration START = Duration.ofSeconds(90);

    /** The phone's job scheduler keeps each enqueued work item, which the phone then hands to its service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobRunner extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the items enqueued through any scheduler instance land in one list.
         * enterGeofence takes items off its front as it runs them.
         */
        static final List<Intent> sWork = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is kept before delegating, so the normal shadow still records the enqueue
            // and its result is returned unchanged.
            sWork.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    // Set only by start(). leave(), untilMain() and the relaunching tests use it, so start() must
    // run before them.
    private Phone mPhone;

    /** The app started as the person starts it, through its setup pages to its menu. */
    private MainActivity start() {
        mPhone = new Phone(true);
        mPhone.launch();
        return (MainActivity) mPhone.untilMainMenu("North Local", START);
    }

    private MainActivity untilMain(java.util.function.Predicate<Activity> condition) {
        // Matches only a MainActivity that also satisfies the condition. Callers pass identity
        // checks such as a != main to wait for a new activity.
        return (MainActivity) mPhone.runUntil(a -> a instanceof MainActivity && condition.test(a), START);
    }

    private static Fragment shown(Activity activity) {
        // The fragment in the content container, or null while none is attached.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The person taps the text in this view tree (a list's row, or the clickable view holding it). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        View child = view;
        // Walks up from the matched text through its parents until it reaches a ListView or an
        // enabled clickable view, whichever comes first. The walk stops at the root, whose parent
        // is not a View. If no ancestor qualifies, nothing is clicked and only the idle below
        // runs.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof ListView) {
                ListView list = (ListView) v;
                // Here child is the list's direct child on this path, the row itself, so its
                // adapter position and item id can be looked up.
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable() && v.isEnabled()) {
                v.performClick();
                break;
            }
            // Trails v by one step, so that child is the row when the next ancestor turns out to
            // be the list.
            child = v;
        }
        // Runs the work the click posted, so a new fragment or dialog exists before the caller
        // looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Skips any hidden or gone subtree whole, so text on an invisible page never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Compares the characters of the whole CharSequence, so styled text still matches but a
        // partial text does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order. When a text appears twice, the first match
            // found this way is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog dialogShowing(String text) {
        // Waits up to ten seconds for the most recent dialog to be showing and to hold the text.
        // An older dialog that is still open is not looked at.
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, Duration.ofSeconds(10));
        return ShadowDialog.getLatestDialog();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ------------------------------------------------------------------ 36 push notifications

    /** FCM delivers a push for the bulletin board to the phone. */
    private static void pushBulletinUpdate() {
        // The extras follow an FCM message: the gcm.notification keys give the title and body, and
        // the remaining keys name the database and module the push leads to.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "Bulletin updated")
                .putExtra("gcm.notification.body", "New notices are posted.")
                .putExtra("database", "unifor").putExtra("module_id", "m_notices").putExtra("is_menu", "false");
        // Builds the messaging service around the event intent and starts it once, as the platform
        // would on a push.
        Robolectric.buildService(SodaFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aPushMessageShowsADialogWhoseOpenShowsItsContent() {
        start();
        pushBulletinUpdate();

        // Open is looked for in the dialog's own window, because the dialog is not part of the
        // activity's view tree.
        tap(dialogShowing("New notices are posted.").getWindow().getDecorView(), "Open");
        // Waits for the content fragment to show a record of the module the push named.
        MainActivity main = untilMain(a -> shown(a) != null && Phone.texts(a).contains("Dues increase vote results"));
        assertEquals("Bulletin board", main.getTitle().toString());
    }

    @Test
    public void aPushToTheAppInTheBackgroundIsNotifiedAndItsTapOpensItsModule() throws Exception {
        start();
        mPhone.front().finish(); // the person leaves the app
        // A condition that never holds makes runUntil run the phone for the whole second and then
        // fail with an AssertionError, which is expected here.
        try {
            mPhone.runUntil(a -> false, Duration.ofSeconds(1)); // the phone closes it
        } catch (AssertionError closed) {
            // no screen of the app is left
        }
        pushBulletinUpdate();

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Exactly one notification is posted, because no screen of the app is in front to show the
        // push as a dialog.
        assertEquals(1, posted.size());
        assertEquals("New notices are posted.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent stands for the tap, so the app starts at the pushed module.
        posted.get(0).contentIntent.send(); // the person taps it
        MainActivity main = untilMain(a -> shown(a) != null && Phone.texts(a).contains("Dues increase vote results"));
        assertEquals("Bulletin board", main.getTitle().toString());
    }

    // ------------------------------------------------------------------ 37 notification history

    @Test
    public void notificationHistoryListsTheDevicesPushesAndOpensOne() {
        MainActivity main = start();
        // The server itself sends this push, so it is in the device's history when the
        // Notifications page loads. The empty record_id points the push at the module rather than
        // at one record.
        Phone.server().sendPush(Map.of("title", "Strike vote tonight", "message", "Polls open at 6 pm.",
                "database", "unifor", "module_id", "m_notices", "record_id", "", "view_title", "Bulletin board", "is_menu", "false"));
        tap(main.getWindow().getDecorView(), "Notifications");
        assertShows(main, "Polls open at 6 pm.");
        tap(main.getWindow().getDecorView(), "Polls open at 6 pm.");
        assertShows(main, "Dues increase vote results");
    }

    // ------------------------------------------------------------------ 38 change summary

    @Test
    public void inTheBackgroundTheAlarmsQueryTheChangesAndNotifyThemAndTheNotificationOpensTheApp() throws Exception {
        start();
        leave();
        // A record changes after the app has left, so the next change query has something to
        // report.
        Phone.server().putRecordValue("m_notices", "r_notice_new", "name", "Strike vote tonight");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Exactly two alarms are expected by now. alarm() tells the query alarm from the notify
        // alarm by their command extra.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The query runs first and stores the summary message in preferences, which the next line
        // polls for up to ten seconds.
        alarm(alarms, ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND_QUERY).send();
        Phone.idleUntil(() -> !SodaSharedPreferences.getInstance().get(RuntimeEnvironment.getApplication(), "pref_change_summary_notification_message", "").isEmpty(), Duration.ofSeconds(10));
        // The notify alarm is sent only once the message is stored, so the notification can carry
        // it.
        alarm(alarms, ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND_NOTIFY).send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        // the server's other tests in this process may have changed more modules
        String summary = posted.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // The summary gives the module's name followed by its count of changed records: one new
        // notice here.
        assertTrue(summary, summary.contains("Bulletin board (1)"));
        posted.get(0).contentIntent.send(); // the person taps it: the app opens and refreshes
        untilMain(a -> true);
        // The opened app shows the same summary text again, this time in a dialog.
        dialogShowing(summary);
    }

    /** The person leaves the app, and the phone closes it. */
    private void leave() {
        mPhone.front().finish();
        try {
            mPhone.runUntil(a -> false, Duration.ofSeconds(1));
        } catch (AssertionError closed) {
            // Reached when the one-second run ends. The app must then report that it is not in the
            // foreground.
            assertFalse(SodaApp.get().isAppInForeground());
        }
    }

    private static PendingIntent alarm(ShadowAlarmManager alarms, int command) {
        // Matches each scheduled alarm by the command extra of its saved intent. A missing extra
        // reads as 0, so a command of 0 would match such an alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(ChangeNotificationBroadcastReceiver.CHANGE_NOTIFICATION_COMMAND, 0) == command) {
                return alarm.operation;
            }
        }
        // Fails the test when no scheduled alarm carries the command.
        throw new AssertionError("no alarm for command " + command);
    }

    // ------------------------------------------------------------------ 39 location-triggered content

    @Test
    public void enteringALocationLinksGeofenceOffersItsContent() throws Exception {
        tap(enterTheUnionHall().getWindow().getDecorView(), "Open");
        untilMain(a -> Phone.texts(a).contains("Union Hall"));
    }

    @Test
    public void aSnoozedLocationLinkIsRemembered() throws Exception {
        tap(enterTheUnionHall().getWindow().getDecorView(), "Snooze");
        // Snoozed links are kept per area, in a map keyed by link id. The geofence entered had id
        // 1.
        Map<String, String> snoozed = SodaSharedPreferences.getInstance().get(RuntimeEnvironment.getApplication(),
                SodaSharedPreferences.keyWithSuffix("pref_snoozed_location_link_map", "unifor_north"), new HashMap<String, String>());
        assertTrue(snoozed.toString(), snoozed.containsKey("1"));
    }

    /** The app started, the phone inside the Union Hall's geofence: its location link's dialog shows. */
    private Dialog enterTheUnionHall() throws Exception {
        startWithLocationLinks();
        // Id 1 is the same key later expected in the snooze map.
        enterGeofence("1");
        return dialogShowing("Welcome to the Union Hall");
    }

    @Test
    public void aBeaconSeenNearThenNotSeenEntersAndExitsItsLink() {
        startWithLocationLinks();
        // One cycle with the beacon in range enters its link and shows the link's dialog.
        rangingCycle(RIDGE_ROAD_BEACON);
        Dialog first = dialogShowing("Welcome to the Ridge Road Hall");
        rangingCycle(); // the person walked away: the link exits, its dialog goes
        assertFalse(first.isShowing());
        rangingCycle(RIDGE_ROAD_BEACON); // and came back
        // A new dialog object rather than the old one shown again: the link was entered afresh
        // after its exit.
        assertNotSame(first, dialogShowing("Welcome to the Ridge Road Hall"));
    }

    @Test
    public void silenceOnTheSecondOfTwoLinkNotificationsSilencesThatLink() throws Exception {
        startWithLocationLinks();
        // With the app in the background, both entries post notifications instead of dialogs, in
        // entry order. The geofence link comes first and the beacon link second, which is why
        // index 1 is the beacon's.
        leave();
        enterGeofence("1");
        rangingCycle(RIDGE_ROAD_BEACON);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(2, posted.size());
        posted.get(1).actions[0].actionIntent.send(); // Silence on the Ridge Road Hall's
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only link 2 ends up in the silenced set, because link 1's notification was left
        // untouched.
        assertEquals(Set.of("2"), SodaSharedPreferences.getInstance().get(RuntimeEnvironment.getApplication(),
                SodaSharedPreferences.keyWithSuffix("pref_silenced_location_links", "unifor_north"), new HashSet<String>()));
    }

    /** The Ridge Road Hall's beacon (the data's beacon link, near range), a metre away. */
    private static final Beacon RIDGE_ROAD_BEACON = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
            .setId2("1").setId3("2").setTxPower(-59).setRssi(-59).build();

    /** The app started with location permission on a phone with Bluetooth LE, its location links stored and ranged. */
    private void startWithLocationLinks() {
        // Permission and Bluetooth LE are set before start(), so they are in place when the app
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        start();
        // Waits until link 2, the beacon's link, has been stored from the synced data. The ranging
        // cycles below report only to regions already being ranged.
        Phone.idleUntil(() -> DataManager.getInstance().getLocationLink("2") != null, Duration.ofSeconds(10));
    }

    /** The phone inside a location link's geofence: it reports the transition and runs the receiver's job with its service. */
    private static void enterGeofence(String id) throws Exception {
        assertEquals(1, GeofencingClient.fireTransition(Geofence.GEOFENCE_TRANSITION_ENTER, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The transition reaches the app as one enqueued work item, which the lines below run by
        // hand.
        assertEquals(1, ShadowJobRunner.sWork.size());
        GeofenceTransitionsJobIntentService service = Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get();
        // onHandleWork is protected in JobIntentService, so it is called through reflection with
        // the recorded intent instead of through the job queue.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // Removing the item leaves the list empty for the size check in the next enterGeofence
        // call.
        handle.invoke(service, ShadowJobRunner.sWork.remove(0));
    }

    /**
     * The phone's Bluetooth scan: one ranging cycle, each ranged region reported to the beacon library's
     * callback with the beacons seen in it (none when empty), as its scanner does at a cycle's end.
     */
    private static void rangingCycle(Beacon... seen) {
        Context app = RuntimeEnvironment.getApplication();
        Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992)); // the library's default phone
        // Only regions the app asked the library to range are reported, each once per cycle.
        for (Region region : BeaconManager.getInstanceForApplication(app).getRangedRegions()) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : seen) {
                // Each region's identifiers decide which of the seen beacons fall in it. A call
                // with no beacons gives every region an empty list.
                if (region.matchesBeacon(beacon)) {
                    inRegion.add(beacon);
                }
            }
            // The ranging data is sent through the callback as a bundle, naming the app's package
            // as the receiver.
            new Callback(app.getPackageName()).call(app, "rangingData", new RangingData(inRegion, region).toBundle());
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ 40 settings and refresh

    @Test
    public void settingsRefreshLoadsTheServersNewContentAndBadgesNoModuleThatDidNotChange() {
        MainActivity main = start();
        // The change is made before the refresh, so the notices module has new content while the
        // forms module has none.
        Phone.server().putRecordValue("m_notices", "r_notice_new", "name", "Strike vote tonight");
        tap(main.getWindow().getDecorView(), "Settings");
        assertShows(main, "Refresh content");
        tap(main.getWindow().getDecorView(), "Refresh content");
        // Refresh recreates the main activity, so the wait is for a MainActivity other than the
        // old one.
        MainActivity refreshed = untilMain(a -> a != main);
        tap(refreshed.getWindow().getDecorView(), "Forms");
        assertShows(refreshed, "My profile");
        // The badge is looked up in the parent of the My profile text, the row holding both.
        View row = (View) find(refreshed.getWindow().getDecorView(), "My profile").getParent();
        // GONE rather than INVISIBLE: an unchanged module shows no badge and the badge takes no
        // space.
        assertEquals(View.GONE, row.findViewById(R.id.tv_badge).getVisibility());
        open(refreshed, "m_notices");
        assertShows(refreshed, "Strike vote tonight");
    }

    // ------------------------------------------------------------------ 41 report an issue

    @Test
    public void aReportedIssueReachesTheServerWithTheLogs() {
        MainActivity main = start();
        tap(main.getWindow().getDecorView(), "Settings");
        assertShows(main, "Report an issue");
        tap(main.getWindow().getDecorView(), "Report an issue");
        Phone.idleUntil(() -> shown(main) instanceof ReportIssueFragment, Duration.ofSeconds(5));
        // The first EditText on the report page takes the description.
        EditText description = com.zenrera.soda.views.modules.ModuleScreensTest.find(shown(main).getView(), EditText.class);
        description.setText("The events list is empty.");
        tap(main.getWindow().getDecorView(), main.getString(R.string.form_submit));
        // not on Wi-Fi: the person sends it anyway
        tap(dialogShowing(main.getString(R.string.alert_report_an_issue_wifi_warning_message)).getWindow().getDecorView(), "OK");

        // The upload-complete dialog must appear before the server's received records are read.
        dialogShowing(main.getString(R.string.error_report_upload_complete));
        List<Map<String, Object>> issues = Phone.server().received("issues");
        // The latest issue is the last one received, since other tests in this process may have
        // sent issues too.
        assertEquals("The events list is empty.", issues.get(issues.size() - 1).get("description"));
        assertFalse(Phone.server().received("log_files").isEmpty());
    }

    // ------------------------------------------------------------------ 42 home-screen shortcut

    @Test
    public void aPinnedModuleIsReopenedByItsShortcut() {
        MainActivity main = start();
        open(main, "m_notices");
        // Clicks the options item for the open module's shortcut, the star in the toolbar.
        shadowOf(main).clickMenuItem(R.id.action_toggle_shortcut); // the star
        List<ShortcutInfo> shortcuts = main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());

        // Starts the shortcut's own intent, so the reopened MainActivity has to find the module
        // from that intent alone.
        mPhone.start(shortcuts.get(0).getIntent());
        MainActivity reopened = untilMain(a -> a != main);
        assertShows(reopened, "Dues increase vote results");
    }

    // ------------------------------------------------------------------ 43 beta preview

    @Test
    public void aTenantTokenShowsBetaContentAndAnInvalidOneIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        // The token is stored before start(), so the first sync is made with it and the beta
        // module is loaded.
        SodaSharedPreferences.getInstance().put(context, "tenant_user_token", "hcwu-beta-preview-token");
        MainActivity main = start();
        open(main, "m_beta_news");
        assertEquals("Preview: new features", main.getTitle().toString());

        SodaSharedPreferences.getInstance().put(context, "tenant_user_token", "expired-token");
        // An expired token together with a forced update makes the next launch sync again with a
        // token the server does not accept.
        SodaSharedPreferences.getInstance().put(context, "pref_force_update", true);
        main.finish();
        mPhone.launch();
        untilMain(a -> a != main);
        // The rejected token is cleared, and the beta module it had unlocked is gone from the data
        // manager.
        assertEquals("", SodaSharedPreferences.getInstance().get(context, "tenant_user_token", ""));
        assertNull(DataManager.getInstance().getModule("unifor", "m_beta_news"));
    }
}
