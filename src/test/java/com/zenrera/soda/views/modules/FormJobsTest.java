/*
 * Drives the app's sending screens end to end under Robolectric: each test opens the synced app,
 * reaches a module through the menu, fills fields by their view tags, taps controls by their text,
 * and then checks what the server recorded. The server's counts of submissions, votes and campaign
 * e-mails are taken before each test, so awaitReceived can return the first entry added during the
 * test. Payment approval is set back to declined after each test. Waits let the app run for up to
 * ten seconds, and on failure they report the fragment in the content container, the screen's
 * texts and any open dialog.
 */
package com.zenrera.soda.views.modules;

import static com.zenrera.soda.views.modules.ModuleScreensTest.assertShows;
import static com.zenrera.soda.views.modules.ModuleScreensTest.find;
import static com.zenrera.soda.views.modules.ModuleScreensTest.open;
import static com.zenrera.soda.views.modules.ModuleScreensTest.openApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.impl.background.systemjob.SystemJobService;

import com.zenrera.soda.R;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.views.GridFragment;
import com.zenrera.soda.views.MainActivity;
import com.zenrera.soda.views.PaymentFormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import sodaserver.SodaServer;

/**
 * The jobs that send something: forms, queued submissions, payments, external data, campaign
 * e-mail, voting, membership and app links, each reached from the menu as a person does, on the
 * stand-in server's organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class FormJobsTest {

    /** What the server had received before the test. */
    private final Map<String, Integer> mReceivedBefore = new java.util.HashMap<>();

    // Entries recorded before this test stay on the server, so awaitReceived later reads the entry
    // at the index equal to this count rather than the first one.
    @Before
    public void countWhatTheServerHas() {
        // Only these three kinds are counted; awaitReceived treats any other kind as starting from
        // zero.
        for (String kind : new String[]{"submissions", "votes", "campaign_emails"}) {
            mReceivedBefore.put(kind, Phone.server().received(kind).size());
        }
    }

    // Payment approval is a static server setting that the payment test turns on, so it is reset
    // here to keep the declined default for whichever test runs next.
    @After
    public void declinePaymentsAgain() {
        SodaServer.setPaymentsApproved(false);
    }

    /** Types into the form field that the form tagged with this key. */
    private static void type(View root, String key, String text) {
        // The tag may sit on the EditText itself or on a wrapping field view; for a wrapper, the
        // first EditText found depth-first is used, and a missing tag ends in a
        // NullPointerException.
        View field = root.findViewWithTag(key);
        EditText edit = field instanceof EditText ? (EditText) field : find(field, EditText.class);
        edit.setText(text);
    }

    private static Dialog dialog() {
        // A dialog that is already showing satisfies this wait at once, so callers that expect a
        // new dialog wait on its text through dialogText instead.
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10));
        return ShadowDialog.getLatestDialog();
    }

    /** The person's tap on this text in the dialog in front: a list row or a button. */
    private static void tapInDialog(String text) {
        View root = dialog().getWindow().getDecorView();
        // The failure message lists every text in the dialog, so a misspelt row or button label
        // shows what was actually offered.
        if (!Phone.tap(root, text)) {
            throw new AssertionError(text + " not in the dialog: " + texts(root));
        }
    }

    private static String dialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    // Collects the texts depth-first, each followed by " | "; a dialog holding a title "Done" and
    // an "OK" button gives "Done | OK | ", and callers test it with contains.
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Ticks the check box on the row that shows this text. */
    private static void tick(MainActivity activity, String text) {
        // Climbs from the row's text through its ancestors until one holds a CheckBox, so the box
        // ticked is the first one in the nearest enclosing row; if the text is not found, box
        // stays null and performClick throws.
        View view = Phone.findText(activity.getWindow().getDecorView(), text);
        CheckBox box = null;
        while (box == null && view != null) {
            view = (View) view.getParent();
            box = find(view, CheckBox.class);
        }
        box.performClick();
    }

    /** What the server received of this kind since the test began, once there is some. */
    private Map<String, Object> awaitReceived(MainActivity activity, String kind) {
        // computeIfAbsent stores 0 for kinds that were not counted. With 3 submissions counted
        // before, the wait lasts until there are at least 4, and index 3 is the first one sent by
        // this test.
        int before = mReceivedBefore.computeIfAbsent(kind, k -> 0);
        until(activity, () -> Phone.server().received(kind).size() > before);
        return Phone.server().received(kind).get(before);
    }

    /** Lets the app run until the condition holds; else fails with what the screen shows. */
    private static void until(MainActivity activity, java.util.function.BooleanSupplier condition) {
        try {
            // The timeout's AssertionError is replaced by one naming the screen and its texts,
            // plus the dialog's texts only when a dialog is showing, so a stuck flow can be
            // diagnosed from the message.
            Phone.idleUntil(condition, Duration.ofSeconds(10));
        } catch (AssertionError e) {
            Dialog d = ShadowDialog.getLatestDialog();
            throw new AssertionError("showing " + activity.getFragmentManager().findFragmentById(R.id.fragment_content) + " " + Phone.texts(activity)
                    + (d != null && d.isShowing() ? " dialog: " + texts(d.getWindow().getDecorView()) : ""));
        }
    }

    private static boolean showing(MainActivity activity, Class<?> screen) {
        // isInstance is false when the container holds no fragment, so waits on this simply keep
        // polling during a transition.
        return screen.isInstance(activity.getFragmentManager().findFragmentById(R.id.fragment_content));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> submission) {
        // A received submission keeps the form's values under "data", keyed by each field's tag.
        return (Map<String, Object>) submission.get("data");
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; online reports a connected Wi-Fi network, which
        // the photo form's Wi-Fi warning still shows for in the first test.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The phone's job scheduler starts the jobs that are due (WorkManager's jobs, once scheduled): time has passed. */
    private static void runScheduledJobs() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Work is scheduled asynchronously, so the wait stops once at least one job is pending;
        // every pending job is then started directly in a service built by Robolectric, passing
        // the job's id and extras so the service can find its work.
        Phone.idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty(), Duration.ofSeconds(10));
        SystemJobService service = Robolectric.buildService(SystemJobService.class).create().get();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
    }

    @Test
    public void anInputFormWithServerListsAndATakenPhotoIsFilledAndReachesTheServer() throws Exception {
        MainActivity activity = openApp();
        Fragment form = open(activity, "m_grievance");
        assertTrue(form instanceof InputFormModuleFragment);

        assertShows(activity, "Province"); // once the server's lists came
        assertTrue(Phone.tap(activity, "Province"));
        tapInDialog("Ontario");
        assertShows(activity, "City"); // the cities come from the server for the province chosen
        assertTrue(Phone.tap(activity, "City"));
        tapInDialog("Hamilton");
        assertTrue(Phone.tap(activity, "Category"));
        tapInDialog("Pay");
        View root = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        type(root, "name", "Ana Silva");
        type(root, "email", "ana@example.org");
        type(root, "details", "Overtime was not paid.");

        // the person takes a photo: the phone's camera writes it where the app asked
        View photoField = root.findViewWithTag("photo");
        // The add-photo tap starts a chooser for a result; its first initial intent is the camera
        // intent, and its EXTRA_OUTPUT is the location the app will read the picture from.
        photoField.findViewById(R.id.iv_add_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // A 64 by 48 red JPEG is written to that location and the result is delivered with no
        // data, so the app must load the photo from the location it chose itself.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        ImageView thumbnail = photoField.findViewById(R.id.iv_thumbnail);
        // The thumbnail is filled in only after the picture is loaded, which does not happen at
        // once.
        until(activity, () -> thumbnail.getDrawable() != null);

        assertTrue(Phone.tap(activity, "Submit report"));
        // not on Wi-Fi: the person sends it anyway
        until(activity, () -> dialogText().contains(activity.getString(R.string.alert_form_photo_wifi_warning_message)));
        tapInDialog(activity.getString(R.string.general_ok));
        Map<String, Object> sent = awaitReceived(activity, "submissions");
        assertEquals("m_grievance", sent.get("module_id"));
        // Lists send a value rather than the label shown: "Hamilton" is chosen and "hamilton" is
        // sent.
        assertEquals("hamilton", data(sent).get("city"));
        assertEquals("pay", data(sent).get("category"));
        assertEquals("Overtime was not paid.", data(sent).get("details"));
        // A photo is sent as a map whose name ends in ".jpg", matching the JPEG written above.
        assertTrue(((Map<?, ?>) data(sent).get("photo")).get("name").toString().endsWith(".jpg"));
        assertFalse(data(sent).containsKey("more_photos")); // the multi-photo field left empty
    }

    @Test
    public void aFormSentOfflineIsQueuedKeepsItsFieldsAndTheWorkerSendsItLater() {
        MainActivity activity = openApp();
        com.zenrera.soda.data.ModuleLinkManager.getInstance().processEntityData(activity); // as the splash does after a sync
        Fragment form = open(activity, "m_contact_form");
        assertTrue(form instanceof FormModuleFragment);
        type(form.getView(), "name", "Ana Silva");
        type(form.getView(), "email", "ana@example.org");
        type(form.getView(), "message", "Please call me.");

        // the form's link to the bulletin board, then back: each field keeps its own value
        assertTrue(Phone.tap(activity, "Read the bulletin board first"));
        // Leaving the form and pressing back rebuilds it, so the assertion checks that the typed
        // values survive this and are not swapped between fields.
        until(activity, () -> showing(activity, PlainListModuleFragment.class));
        activity.onBackPressed();
        until(activity, () -> showing(activity, FormModuleFragment.class));
        assertFields(activity, "Ana Silva", "Please call me.");

        // Offline, sending and confirming the dialog shows the pending message, and the server's
        // count stays at its starting value.
        setOnline(false);
        assertTrue(Phone.tap(activity, "Send"));
        tapInDialog(activity.getString(R.string.general_ok));
        assertShows(activity, activity.getString(R.string.error_form_submission_pending));
        assertEquals(mReceivedBefore.get("submissions").intValue(), Phone.server().received("submissions").size());

        // a changed field, the queued submission's details, then back: the field keeps its new value
        type(activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView(), "message", "Please call me today.");
        // The queued submission's details screen is left by the up arrow, not by back, so this
        // covers a second way of returning to the form.
        assertTrue(Phone.tap(activity, activity.getString(R.string.label_view_details)));
        until(activity, () -> showing(activity, com.zenrera.soda.views.QueuedSubmissionDetailsFragment.class));
        activity.onSupportNavigateUp(); // the toolbar's up arrow
        until(activity, () -> showing(activity, FormModuleFragment.class));
        assertFields(activity, "Ana Silva", "Please call me today.");

        setOnline(true);
        // Back online, the scheduled job sends the queued submission; it carries the message as it
        // was when Send was tapped, not the value edited afterwards.
        runScheduledJobs();
        Map<String, Object> sent = awaitReceived(activity, "submissions");
        assertEquals("m_contact_form", sent.get("module_id"));
        assertEquals("Please call me.", data(sent).get("message"));
    }

    private static void assertFields(MainActivity activity, String name, String message) {
        assertShows(activity, name, message); // once the form is laid out again
        View form = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        assertEquals(name, find(form.findViewWithTag("name"), EditText.class).getText().toString());
        assertEquals(message, find(form.findViewWithTag("message"), EditText.class).getText().toString());
    }

    @Test
    public void aPaymentIsDeclinedUntilApprovedThenTheFormIsSent() {
        MainActivity activity = openApp();
        open(activity, "m_shop");
        View form = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        type(form, "name", "Ana Silva");
        type(form, "email", "ana@example.org");
        assertTrue(Phone.tap(activity, "Product"));
        tapInDialog("Union mug – $12.50");
        assertTrue(Phone.tap(activity, "Check out"));

        until(activity, () -> showing(activity, PaymentFormFragment.class));
        View payment = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        // The payment screen tags its fields with PaymentFormFragment's key constants, so type
        // finds them just as it finds the form's own fields.
        type(payment, PaymentFormFragment.PAYMENT_FORM_FIELD_KEY_PHONE, "555-0100");
        type(payment, PaymentFormFragment.PAYMENT_FORM_FIELD_KEY_CC_NUM, "4030000010001234");
        type(payment, PaymentFormFragment.PAYMENT_FORM_FIELD_KEY_CVC, "123");
        type(payment, PaymentFormFragment.PAYMENT_FORM_FIELD_KEY_EXPIRY, "12/30");
        String pay = activity.getString(R.string.payment_send);
        assertTrue(Phone.tap(activity, pay));
        // Payments start declined on the server, so the first attempt ends in a dialog whose text
        // contains "declin" in any case, and nothing is recorded.
        Phone.idleUntil(() -> dialogText().toLowerCase().contains("declin"), Duration.ofSeconds(10));
        assertEquals(mReceivedBefore.get("submissions").intValue(), Phone.server().received("submissions").size());
        tapInDialog(activity.getString(R.string.general_ok));

        // With approval on, tapping the same pay button again sends the form, and the chosen
        // product arrives as its value "prod_mug", not its label.
        SodaServer.setPaymentsApproved(true);
        assertTrue(Phone.tap(activity, pay));
        Map<String, Object> sent = awaitReceived(activity, "submissions");
        assertEquals("m_shop", sent.get("module_id"));
        assertEquals("prod_mug", data(sent).get("product"));
    }

    @Test
    public void aVoteIsCountedAndASecondVoteRefused() {
        // The ballot's zone is one that the area's timezone_map doesn't name.
        Phone.server().putRecordValue("m_ballot", "r_ballot_1", "timezone", "Atlantic");
        // The zone change is made on the server's record, so finally restores "Eastern" even when
        // an assertion fails, keeping other tests on the usual value.
        try {
            MainActivity activity = openApp();
            open(activity, "m_ballot");
            assertShows(activity, "Maria Santos");
            tick(activity, "Maria Santos");
            tick(activity, "Yes");
            assertTrue(Phone.tap(activity, activity.getString(R.string.submit_button_label)));
            tapInDialog(activity.getString(R.string.general_ok));
            awaitReceived(activity, "votes");
            until(activity, () -> dialogText().contains("Your ballot has been recorded."));
            tapInDialog(activity.getString(R.string.general_ok));
            until(activity, () -> showing(activity, GridFragment.class)); // back to the menu
            assertFalse(activity.isFinishing());
            // The tally is keyed as question/choice; a single vote for the ticked candidate gives
            // 1.
            assertEquals(Integer.valueOf(1), Phone.server().voteTally("m_ballot").get("q_president/c_santos"));

            // Opening another module and then the ballot again builds the ballot screen anew,
            // which must now say the person already voted.
            open(activity, "m_about");
            open(activity, "m_ballot");
            until(activity, () -> Phone.texts(activity).toString().contains("You voted on"));
        } finally {
            Phone.server().putRecordValue("m_ballot", "r_ballot_1", "timezone", "Eastern");
        }
    }

    @Test
    public void anAppLinkOpensTheStorePageThenTheInstalledApp() {
        MainActivity activity = openApp();
        // The partner app is not installed at first, so selecting its menu entry starts the store
        // page for its package.
        activity.onMenuItemSelected(com.zenrera.soda.data.DataManager.getInstance().getMenuItem("unifor", "m_partner_app"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.benefits", store.getDataString());

        // Registering a launcher activity for that package makes it installed, so selecting the
        // same entry again starts the app itself.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("org.example.benefits", "org.example.benefits.Main"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("org.example.benefits", "org.example.benefits.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        activity.onMenuItemSelected(com.zenrera.soda.data.DataManager.getInstance().getMenuItem("unifor", "m_partner_app"));
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.benefits", app.getComponent().getPackageName());
    }
    @Test
    public void anExternalLookupShowsTheMatchingRecords() {
        MainActivity activity = openApp();
        Fragment query = open(activity, "m_find_rep");
        type(query.getView(), "workplace", "transit");
        assertTrue(Phone.tap(activity, "Search"));
        // The search leads to a contact list holding only the records that match the workplace
        // typed; a record that does not match must not appear.
        until(activity, () -> showing(activity, ContactListModuleFragment.class));
        assertShows(activity, "Sam Okafor", "Dev Kumar");
        assertTrue(!Phone.texts(activity).contains("Maria Santos"));
    }

    /** Opens the campaign's action from the campaigns list. */
    private static void openCampaignAction(MainActivity activity, String campaign, String action) {
        // The campaign actions are reached through the links that processEntityData sets up, so it
        // runs before the campaigns list is opened.
        com.zenrera.soda.data.ModuleLinkManager.getInstance().processEntityData(activity); // as the splash does after a sync
        open(activity, "m_campaigns");
        assertShows(activity, campaign);
        assertTrue(Phone.tap(activity, campaign));
        assertShows(activity, action);
        assertTrue(Phone.tap(activity, action));
    }

    @Test
    public void aCampaignEmailIsSentThroughTheServer() {
        MainActivity activity = openApp();
        openCampaignAction(activity, "Fund public transit", "E-mail city council");
        until(activity, () -> showing(activity, CampaignActionEmailFragment.class));
        View email = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        type(email, "name", "Ana Silva");
        type(email, "email", "ana@example.org");
        assertTrue(Phone.tap(activity, activity.getString(R.string.campaign_action_email_send_button_label)));

        Map<String, Object> sent = awaitReceived(activity, "campaign_emails");
        assertEquals(List.of("council@example.org"), sent.get("to"));
        assertEquals("Protect transit funding", sent.get("subject"));
        // The confirmation counts the recipients; one address in "to" gives "1 recipient".
        Phone.idleUntil(() -> dialogText().contains("Your e-mail was sent to 1 recipient."), Duration.ofSeconds(5));
    }

    @Test
    public void aCampaignEmailGoesToTheRecipientsLookedUp() {
        MainActivity activity = openApp();
        openCampaignAction(activity, "Safe staffing now", "E-mail your representatives");
        // This action has no fixed recipients: they come from the lookup form, and the wait needs
        // both the e-mail screen and the representative found for the postal code.
        String findRecipients = activity.getString(R.string.campaign_ext_email_source_form_title);
        assertShows(activity, findRecipients);
        assertTrue(Phone.tap(activity, findRecipients));
        until(activity, () -> showing(activity, com.zenrera.soda.views.ExternalEmailSourceFormFragment.class));
        type(activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView(), "postal_code", "M1B 2C3");
        assertTrue(Phone.tap(activity, "Find my representatives"));
        until(activity, () -> showing(activity, CampaignActionEmailFragment.class) && Phone.texts(activity).contains("MPP Grace Liu"));
        View email = activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        type(email, "name", "Ana Silva");
        type(email, "email", "ana@example.org");
        assertTrue(Phone.tap(activity, activity.getString(R.string.campaign_action_email_send_button_label)));

        Map<String, Object> sent = awaitReceived(activity, "campaign_emails");
        assertEquals(List.of("grace.liu@example.org"), sent.get("to"));
        // The address looked up goes in "to", while the campaign's own address goes in "cc".
        assertEquals(List.of("action@example.org"), sent.get("cc"));
    }

    @Test
    public void membershipAfterSignInListsTheMembersRecords() {
        MainActivity activity = openApp();
        Fragment login = open(activity, "m_membership");
        type(login.getView(), "email", "alex.member@example.org");
        type(login.getView(), "password", "Member#2024");
        // Signing in replaces the login screen with the membership screen.
        assertTrue(Phone.tap(activity, "Sign in"));
        until(activity, () -> showing(activity, MembershipModuleFragment.class));
        androidx.recyclerview.widget.RecyclerView list = find(activity.getFragmentManager().findFragmentById(R.id.fragment_content).getView(), androidx.recyclerview.widget.RecyclerView.class);
        // The list fills after its data loads, so the wait needs an adapter holding exactly one
        // item before the shown texts are checked.
        until(activity, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1); // u_1001 has one membership
        assertShows(activity, activity.getString(R.string.membership_member_number), "HC-1001");
        assertTrue(!Phone.texts(activity).contains(activity.getString(R.string.membership_role))); // u_1001 has no role
    }
}
