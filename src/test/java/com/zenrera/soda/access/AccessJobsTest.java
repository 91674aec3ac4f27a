/*
 * Robolectric tests that walk each sign-in journey through the real screens, typing into views
 * found by tag and tapping labelled buttons, then check both what the screen shows and what the
 * local test server recorded. The server's records persist across tests, so the checks read the
 * newest entry of a kind instead of counting from zero. Each activity a test opens is kept in
 * mShown and paused after the test. A timed-out wait surfaces as AssertionError. signInThrough
 * must run before the profiles shortcut, because that screen lists the signed-in member.
 */
package com.zenrera.soda.access;

import static com.zenrera.soda.views.modules.ModuleScreensTest.assertShows;
import static com.zenrera.soda.views.modules.ModuleScreensTest.open;
import static com.zenrera.soda.views.modules.ModuleScreensTest.openApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.views.AppLoginActivity;
import com.zenrera.soda.views.MainActivity;
import com.zenrera.soda.views.fields.TextEditField;
import com.zenrera.soda.views.modules.EnhancedLoginModuleFragment;
import com.zenrera.soda.views.modules.MembershipModuleFragment;
import com.zenrera.soda.views.modules.ModuleScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The sign-in jobs: the app-wide sign-in, a protected module's sign-in, the password reset, the sign-up form,
 * the signed-in profiles with sign-out, and the profile edit, each reached as a person reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class AccessJobsTest {

    // Time allowed from launch to the sign-in screen or main menu; it is the loop deadline in the
    // South Local test and the untilMainMenu limit.
    private static final Duration START = Duration.ofSeconds(90);

    /** The screens a test leaves resumed would go on taking the app's broadcasts in the next test. */
    private final List<Activity> mShown = new java.util.ArrayList<>();

    @After
    public void pauseTheScreensLeft() {
        // Only screens still RESUMED are paused; any that are already paused or finished are
        // skipped.
        for (Activity activity : mShown) {
            if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity) == Stage.RESUMED) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
        }
    }

    private MainActivity app() {
        MainActivity activity = openApp();
        mShown.add(activity);
        return activity;
    }

    private static Dialog dialog() {
        // Polls for up to 10 s until the latest dialog exists and is showing, then returns it; a
        // slower dialog fails the test through idleUntil.
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10));
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the app run until the dialog in front shows the text. */
    private static void assertDialogShows(String text) {
        try {
            Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), Duration.ofSeconds(10));
        } catch (AssertionError e) {
            // On timeout the bare AssertionError is replaced by one naming the missing text and
            // the texts of the latest dialog, for example "Saved not in [Error, OK]", or "no
            // dialog" when none was ever shown.
            Dialog shown = ShadowDialog.getLatestDialog();
            throw new AssertionError(text + " not in " + (shown == null ? "no dialog" : texts(shown.getWindow().getDecorView())));
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        // Depth-first in child order: a TextView adds its own text and a ViewGroup adds its
        // children's texts. EditText extends TextView, so typed values are included.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Types the value into the form field with this key, as a person does. */
    private static void type(Activity activity, String key, String value) {
        View field = activity.getWindow().getDecorView().findViewWithTag(key);
        // A TextEditField wraps its input, reached via getValueView; any other tagged view must
        // itself be an EditText, or the cast throws. With no view tagged key, edit is null and
        // setText throws NullPointerException.
        EditText edit = field instanceof TextEditField ? ((TextEditField) field).getValueView() : (EditText) field;
        edit.setText(value);
    }

    /** The newest of what the server received of this kind (the server lives on across the tests). */
    private static Map<String, Object> last(String kind) {
        List<Map<String, Object>> all = Phone.server().received(kind);
        // If nothing of that kind has been received, get(-1) throws IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Opens a module protected by the member sign-in and signs in as Alex; returns the screen shown after. */
    private static Fragment signInThrough(MainActivity activity, String moduleId) {
        open(activity, moduleId);
        type(activity, "email", "alex.member@example.org");
        type(activity, "password", "Member#2024");
        // Captured before the tap, so the wait below can tell the sign-in fragment apart from the
        // one that replaces it.
        Fragment login = shown(activity);
        assertTrue(Phone.tap(activity, "Sign in"));
        // Waiting for isResumed as well means the caller gets a screen that has finished starting,
        // within 10 s.
        Phone.idleUntil(() -> shown(activity) != login && shown(activity).isResumed(), Duration.ofSeconds(10));
        return shown(activity);
    }

    private static Fragment shortcut(MainActivity activity, String type) {
        // Only the top level of compiled_menu is searched, and the first item whose typeRaw equals
        // type is used; the wait then lasts up to 5 s for the content fragment to change.
        for (MenuItem item : DataManager.getInstance().getEntityData().realmGet$menu().realmGet$compiled_menu()) {
            if (type.equals(item.realmGet$typeRaw())) {
                Fragment before = shown(activity);
                activity.onSystemShortcutSelected(item);
                Phone.idleUntil(() -> shown(activity) != before, Duration.ofSeconds(5));
                return shown(activity);
            }
        }
        throw new AssertionError("no " + type + " shortcut in the menu");
    }

    @Test
    public void theSouthLocalsMembersSignInToTheAppBeforeItsMenuShows() {
        Phone phone = new Phone(true);
        phone.launch();
        long end = System.currentTimeMillis() + START.toMillis();
        Activity front = phone.front();
        mShown.add(front);
        while (!(front instanceof AppLoginActivity)) {
            assertTrue("no sign-in; in front: " + front + " showing " + Phone.texts(front), System.currentTimeMillis() < end);
            // Each pass runs the app for at most a second, with a predicate that accepts any
            // activity, and takes the one returned.
            front = phone.runUntil(a -> true, Duration.ofSeconds(1));
            if (front.getClass().getSimpleName().equals("SetupActivity")) {
                Phone.tap(front, "South Local");
                for (String button : new String[]{"I agree", "Next", "Done"}) {
                    if (Phone.tap(front, button)) {
                        break;
                    }
                }
            }
        }
        type(front, "email", "jamie.dock@example.org");
        type(front, "password", "South#2024");
        assertTrue(Phone.tap(front, "Sign in"));

        // Waits up to START for the main menu and records it for pausing; the South Local notices
        // text ties the sign-in to the local chosen in setup.
        Activity main = phone.untilMainMenu("no area page expected", START);
        mShown.add(main);
        assertTrue(Phone.texts(main).toString(), Phone.texts(main).contains("South Local notices"));
        assertEquals("u_2001", last("sign_ins").get("user_id"));
    }

    @Test
    public void aMemberSignsInToOpenTheirMembership() {
        MainActivity activity = app();
        // signInThrough returns the fragment that replaced the sign-in, so finding the membership
        // screen there shows the module was unlocked.
        assertTrue(signInThrough(activity, "m_membership") instanceof MembershipModuleFragment);
        assertEquals("u_1001", last("sign_ins").get("user_id"));
    }

    @Test
    public void aForgottenPasswordIsResetFromTheSignIn() {
        MainActivity activity = app();
        open(activity, "m_membership");
        assertTrue(Phone.tap(activity, activity.getString(R.string.login_forgot_password_link)));
        // The reset screen is recognised by the activity title switching to the reset-password
        // string, within 5 s.
        Phone.idleUntil(() -> activity.getTitle().toString().equals(activity.getString(R.string.login_reset_password_title)), Duration.ofSeconds(5));
        type(activity, "email", "sam.steward@example.org");
        assertTrue(Phone.tap(activity, activity.getString(R.string.form_submit)));
        assertDialogShows("We sent password reset instructions to sam.steward@example.org.");
        assertEquals("sam.steward@example.org", last("password_resets").get("email"));
    }

    @Test
    public void theJoinFormSignsUpAMemberAndHandsTheSmsOver() {
        // Declares the telephony feature on the shadow package manager before the app opens; the
        // test later expects the app to have started an SMS intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        MainActivity activity = app();
        open(activity, "m_join");
        type(activity, "first_name", "Robin");
        type(activity, "last_name", "Diaz");
        type(activity, "email", "robin.diaz@example.org");
        type(activity, "password", "Robin#2024");
        assertTrue(Phone.tap(activity, activity.getString(R.string.enhanced_sign_up_button_label)));
        ModuleScreensTest.assertShows(activity, activity.getString(R.string.alert_form_sent));
        assertEquals("robin.diaz@example.org", last("sign_ups").get("email"));
        // getNextStartedActivity takes the next intent the app started; its data is the smsto:
        // address and its sms_body extra is the message text.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:5550142", sms.getDataString());
        assertEquals("JOIN HCWU", sms.getStringExtra("sms_body"));
    }

    @Test
    public void theProfilesScreenListsTheSignedInMemberAndSignsThemOut() {
        MainActivity activity = app();
        signInThrough(activity, "m_membership");
        // Runs after signInThrough, so the profiles screen has a session to list.
        shortcut(activity, "manage_profiles");
        assertShows(activity, "alex.member@example.org");
        assertTrue(Phone.tap(activity, activity.getString(R.string.button_sign_out)));
        assertShows(activity, activity.getString(R.string.label_not_signed_in));
        // Besides showing the not-signed-in label, sign-out must leave AccessManager with no
        // signed-in users.
        assertTrue(AccessManager.getInstance().getListOfSignInUserInfo().isEmpty());
    }

    @Test
    public void aMemberEditsTheirProfile() {
        MainActivity activity = app();
        signInThrough(activity, "m_membership");
        shortcut(activity, "manage_profiles");
        assertShows(activity, "alex.member@example.org");
        assertTrue(Phone.tap(activity, activity.getString(R.string.button_profile)));
        assertShows(activity, "Phone");
        type(activity, "phone", "555-0199");
        assertTrue(Phone.tap(activity, activity.getString(R.string.update_button_label)));
        // Saving the profile asks for the password in a dialog; its TextEditField is filled in,
        // then the positive button of the androidx AlertDialog is clicked.
        Dialog password = dialog();
        ((TextEditField) password.getWindow().getDecorView().findViewWithTag("password")).getValueView().setText("Member#2024");
        ((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertDialogShows(activity.getString(R.string.dialog_profile_updated_message, "alex.member@example.org"));
        // The server records the edits as a nested changes map keyed by field name.
        assertEquals("555-0199", ((Map<?, ?>) last("profile_updates").get("changes")).get("phone"));
    }

    /** The app started on the phone, so that the browser's page covers it and the redirect comes back to it. */
    private MainActivity started(Phone phone) {
        phone.launch();
        MainActivity activity = (MainActivity) phone.untilMainMenu("North Local", START);
        mShown.add(activity);
        open(activity, "m_pension");
        return activity;
    }

    @Test
    public void aPlanMemberSignsInOnTheProvidersPageToOpenThePensionPlan() throws Exception {
        Phone phone = new Phone(true);
        MainActivity activity = started(phone);
        assertTrue(Phone.tap(activity, "Sign in with your plan account"));
        // The intent the tap started is handed to phone.browse, with the page's field names and
        // values given in pairs.
        phone.browse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "email", "lee.pension@example.org", "password", "Plan#2024");
        // The wait ends when the same activity is in front again and shows the plan's statement,
        // within 10 s.
        phone.runUntil(a -> a == activity && Phone.texts(a).contains("Your 2024 pension statement"), Duration.ofSeconds(10));
        assertEquals("u_3001", last("sign_ins").get("user_id"));
    }

    @Test
    public void aRedirectForAnOlderSignInPageSignsNobodyIn() throws Exception {
        Phone phone = new Phone(true);
        MainActivity activity = started(phone);
        // Counted before any tap, so the last assertion can show that no sign-in reached the
        // server.
        int signIns = Phone.server().received("sign_ins").size();
        assertTrue(Phone.tap(activity, "Sign in with your plan account"));
        Intent firstPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Phone.tap(activity, "Sign in with your plan account")); // a second page: the app now waits for that one
        // Only the first page is completed, although the app now waits for the second; the
        // assertions below expect the external sign-in error, the sign-in screen still shown, no
        // signed-in user and no new server record.
        phone.browse(firstPage, "email", "lee.pension@example.org", "password", "Plan#2024");
        phone.runUntil(a -> a == activity && Phone.texts(a).contains(activity.getString(R.string.alert_error_external_sign_in)), Duration.ofSeconds(10));
        assertTrue(shown(activity) instanceof EnhancedLoginModuleFragment);
        assertTrue(AccessManager.getInstance().getListOfSignInUserInfo().isEmpty());
        assertEquals(signIns, Phone.server().received("sign_ins").size());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndKeepsTheModuleLocked() {
        MainActivity activity = app();
        open(activity, "m_membership");
        type(activity, "email", "alex.member@example.org");
        type(activity, "password", "wrong");
        assertTrue(Phone.tap(activity, "Sign in"));
        // A refused password leaves the server's own wording in a dialog, and the module stays
        // behind EnhancedLoginModuleFragment.
        assertDialogShows("The e-mail address or password is incorrect.");
        assertTrue(shown(activity) instanceof EnhancedLoginModuleFragment);
        assertTrue(AccessManager.getInstance().getListOfSignInUserInfo().isEmpty());
    }
}
