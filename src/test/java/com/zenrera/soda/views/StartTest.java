/*
 * Drives the app from its launch under Robolectric, through the Phone helper, and checks where
 * each start path ends. The paths are the main menu after setup, an area change through setup and
 * sign-in, a mandatory update screen, a sub-unit's menu and the error screen. Tests run in name
 * order, so the first-start test runs before every other test in this class. Each test waits up to
 * START for the screen it expects. The stored preferences and the server's received device records
 * show what the start kept and sent. The update test restores the server's version in finally, so
 * later tests meet no required update.
 */
package com.zenrera.soda.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zenrera.soda.R;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.fields.TextEditField;
import com.zenrera.soda.views.modules.ModuleScreensTest;
import com.zenrera.soda.views.setup.SetupActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import sodaserver.SodaServer;

// the first start runs first in this app process: PushTokenManager keeps the context it first had
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class}) // the questions page in one screen
public class StartTest {

    // The upper bound for every wait on a screen or on a server condition in this class.
    private static final Duration START = Duration.ofSeconds(90);

    @Test
    public void aFirstStartSetsUpTheAreaAndAnswersAndShowsItsMenuWhichAnOfflineStartShowsAgain() {
        Phone phone = new Phone(true);
        // The splash activity is kept so its slide view can still be checked after the menu has
        // appeared.
        Activity splash = phone.launch();
        Activity main = phone.untilMainMenu("North Local", START, "Bargaining updates");
        // while the content loaded, the splash showed the slide show of the app's assets: its picture on its colour
        ImageView slide = splash.findViewById(R.id.iv_slide_show);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertNotNull(slide.getDrawable());
        // The full ARGB value is compared, opaque alpha included, so the same colour with another
        // alpha fails.
        assertEquals(0xFF1E5AA8, ((ColorDrawable) slide.getBackground()).getColor());
        List<String> shown = Phone.texts(main);
        assertTrue(shown.toString(), shown.contains("News") && shown.contains("Forms"));
        // Setup stores the chosen area under this key. The empty default makes a missing value
        // fail the comparison rather than throw.
        assertEquals("unifor_north", SodaSharedPreferences.getInstance().get(phone.context, "pref_selected_target_entity_id", ""));
        // the device is registered for the chosen area's notifications, with the startup answers
        Phone.idleUntil(() -> Phone.server().received("devices").stream().anyMatch(d ->
                d.get("database_names").toString().contains("unifor_north") && String.valueOf(d.get("questions")).contains("topic_bargaining")), START);

        // The server is stopped and the menu finished before the second launch. That launch can
        // then reach the menu only from what the first start left on the phone.
        Phone.stopServer();
        main.finish();
        phone.launch();
        shown = Phone.texts(phone.untilMainMenu("no setup page expected", START));
        assertTrue(shown.toString(), shown.contains("News"));
    }

    @Test
    public void changingTheAreaFromTheMenuShowsTheNewAreasMenu() {
        Phone phone = new Phone(true);
        phone.launch();
        Activity main = phone.untilMainMenu("North Local", START);
        // The scroll view's only child is the menu content, so scrolling by its full height brings
        // the last entry into view before the tap.
        ScrollView menu = ModuleScreensTest.find(main.getWindow().getDecorView(), ScrollView.class);
        menu.scrollTo(0, menu.getChildAt(0).getHeight()); // the entry is at the menu's end
        assertTrue(Phone.tap(main, "Change area"));
        // The menu entry leads back to setup. Picking another area and submitting then leads to
        // that area's sign-in page.
        Activity setup = phone.runUntil(a -> a instanceof SetupActivity, START);
        assertTrue(Phone.tap(setup, "South Local"));
        assertTrue(Phone.tap(setup, "Submit"));

        Activity login = phone.runUntil(a -> a instanceof AppLoginActivity, START); // the South Local's members sign in
        ((TextEditField) login.getWindow().getDecorView().findViewWithTag("email")).getValueView().setText("jamie.dock@example.org");
        ((TextEditField) login.getWindow().getDecorView().findViewWithTag("password")).getValueView().setText("South#2024");
        // The email and password are typed into the value views of the fields tagged for them
        // before Sign in is tapped.
        assertTrue(Phone.tap(login, "Sign in"));
        List<String> shown = Phone.texts(phone.untilMainMenu("no setup page expected", START));
        assertTrue(shown.toString(), shown.contains("South Local notices"));
    }

    @Test
    public void aMandatoryUpdateLeavesOnlyTheUpdateButton() {
        // Sets a newer latest version with its required flag on, so the start should end on the
        // error screen.
        SodaServer.setLatestVersion("9.0.0", true);
        try {
            Phone phone = new Phone(true);
            phone.launch();
            Activity error = phone.runUntil(a -> a instanceof ErrorActivity, START);
            List<String> shown = Phone.texts(error);
            assertTrue(shown.toString(), shown.contains("A new version of the app is required. Please update to continue."));
            assertTrue(shown.contains("Update"));
            // A mandatory update offers neither skipping nor retrying, only the update.
            assertFalse(shown.contains("Skip"));
            assertFalse(shown.contains("Retry"));
        } finally {
            // Clears the version even when an assertion above failed, so later tests in this
            // process start normally.
            SodaServer.setLatestVersion(null, false);
        }
    }

    @Test
    public void theDockworkersUnitReachesItsMenu() {
        Phone phone = new Phone(true);
        phone.launch();
        Activity main = phone.untilMainMenu("South Local – Dockworkers unit", START);
        // The stored id must be the unit's own id, not the id of the local it belongs to.
        assertEquals("unifor_south_dock", SodaSharedPreferences.getInstance().get(phone.context, "pref_selected_target_entity_id", ""));
        assertTrue(Phone.texts(main).toString(), Phone.texts(main).contains("South Local notices"));
    }

    @Test
    public void withoutTheServerOrStoredDataTheErrorScreenOffersRetry() {
        // Unlike the other tests, this phone is built with false. With neither the server nor
        // stored data, the start has to end on the error screen, and that screen must offer Retry.
        Phone phone = new Phone(false);
        phone.launch();
        Activity error = phone.runUntil(a -> a instanceof ErrorActivity, START);
        assertTrue(Phone.texts(error).toString(), Phone.texts(error).contains("Retry"));
    }
}
