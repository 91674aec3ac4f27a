/*
 * Drives MainActivity through its menu shortcuts and a contact's meeting request, opened with
 * openApp and open from ModuleScreensTest. Each step acts as the person would, by selecting a menu
 * item or tapping a shown text, then waits on the main looper with Phone.idleUntil until the
 * expected fragment or text appears. The meeting request is also checked by what the server
 * recorded.
 */
package com.zenrera.soda.views;

import static com.zenrera.soda.views.modules.ModuleScreensTest.assertShows;
import static com.zenrera.soda.views.modules.ModuleScreensTest.find;
import static com.zenrera.soda.views.modules.ModuleScreensTest.open;
import static com.zenrera.soda.views.modules.ModuleScreensTest.openApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.preference.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * The screens of the menu's shortcuts and of a contact's meeting request,
 * each reached as the app reaches it, on the stand-in server's organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class AppScreensTest {

    // Finds the first compiled menu item of this type in the stored entity data, selects it as a
    // system shortcut and returns the fragment then in the content area; a type the menu lacks
    // fails with an AssertionError.
    private static Fragment shortcut(MainActivity activity, String type) {
        for (MenuItem item : DataManager.getInstance().getEntityData().realmGet$menu().realmGet$compiled_menu()) {
            if (type.equals(item.realmGet$typeRaw())) {
                Fragment before = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
                activity.onSystemShortcutSelected(item);
                // The fragment swap lands on the main looper, so this waits until the content
                // holds a different fragment from before; a shortcut that keeps the same fragment
                // times out here after five seconds.
                Phone.idleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.fragment_content) != before, Duration.ofSeconds(5));
                return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
            }
        }
        throw new AssertionError("no " + type + " shortcut in the menu");
    }

    // Matches a part of any shown text, such as one sentence of a long policy, since it searches
    // the list's joined string; the idleUntil timeout is the failure.
    private static void assertShowsPart(Activity activity, String part) {
        Phone.idleUntil(() -> Phone.texts(activity).toString().contains(part), Duration.ofSeconds(5));
    }

    @Test
    public void menuShortcutsShowThePolicyTheTermsTheDownloadsAndTheSettings() {
        // as the splash screen leaves it after a sync: the document modules' files to be registered
        SodaSharedPreferences.getInstance().put(RuntimeEnvironment.getApplication(), "pref_file_download_update_required", true);
        MainActivity activity = openApp();

        assertTrue(shortcut(activity, "privacy_policy") instanceof AgreementFragment);
        assertShowsPart(activity, "We never sell personal information.");
        // Only the text is checked for the terms, not the fragment's type.
        shortcut(activity, "terms_and_conditions");
        assertShowsPart(activity, "This app is provided to members and the public");

        assertTrue(shortcut(activity, "manage_downloads") instanceof ManageDownloadsFragment);
        assertShows(activity, "Collective agreement summary");

        assertTrue(shortcut(activity, "settings") instanceof SettingsFragment);
        assertShows(activity, activity.getString(R.string.pref_title_notifications_permissions), activity.getString(R.string.report_an_issue_title));
    }

    @Test
    public void aContactsMeetingRequestIsSentWithTheFormsOwnButton() {
        MainActivity activity = openApp();
        open(activity, "m_contacts");
        assertShows(activity, "Jordan Lee");
        assertTrue(Phone.tap(activity, "Jordan Lee"));
        assertShows(activity, "Request a meeting");
        assertTrue(Phone.tap(activity, "Request a meeting"));

        // Robolectric only records the started intent, so the test takes it and builds
        // AddOnsActivity itself; otherwise no form would be on screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddOnsActivity.class.getName(), started.getComponent().getClassName());
        AddOnsActivity addOns = Robolectric.buildActivity(AddOnsActivity.class, started).setup().get();
        assertShows(addOns, "Date", "Time", "Message", "Send request");
        for (String picker : new String[]{"Date", "Time"}) {
            assertTrue(Phone.tap(addOns, picker));
            // Each picker opens a dialog, and tapping OK in the latest one accepts its preset date
            // or time.
            assertTrue(Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), addOns.getString(android.R.string.ok)));
        }
        find(addOns.getWindow().getDecorView().findViewWithTag("message"), EditText.class).setText("About the new shift rota.");
        // Counting the requests already received lets get(before) pick the first one this tap
        // sends, even though the static server keeps earlier ones.
        int before = Phone.server().received("add_on_requests").size();
        assertTrue(Phone.tap(addOns, "Send request"));
        Phone.idleUntil(() -> Phone.server().received("add_on_requests").size() > before, Duration.ofSeconds(10));
        Map<String, Object> sent = Phone.server().received("add_on_requests").get(before);
        assertEquals("meeting_request", sent.get("module_type"));
        // The form's fields arrive nested in a data map.
        assertEquals("r_ct_1", ((Map<?, ?>) sent.get("data")).get("record_id"));
        assertEquals("About the new shift rota.", ((Map<?, ?>) sent.get("data")).get("message"));
        // Only the form's own Send request button may show, not the generic submit text.
        assertTrue(!Phone.texts(addOns).contains(addOns.getString(R.string.form_submit))); // no second, generic button
    }
}
