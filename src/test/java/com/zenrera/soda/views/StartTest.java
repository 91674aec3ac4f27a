package com.zenrera.soda.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.utils.SodaSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import sodaserver.SodaServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartTest {

    private static final Duration START = Duration.ofSeconds(90);

    @Test
    public void firstStartSetsUpTheAreaAndShowsItsMenuWhichAnOfflineStartShowsAgain() {
        Phone phone = new Phone(true);
        phone.launch();
        Activity main = phone.untilMainMenu("North Local", START);
        List<String> shown = Phone.texts(main);
        assertTrue(shown.toString(), shown.contains("News") && shown.contains("Forms"));
        assertEquals("unifor_north", SodaSharedPreferences.getInstance().get(phone.context, "pref_selected_target_entity_id", ""));

        Phone.stopServer();
        main.finish();
        phone.launch();
        shown = Phone.texts(phone.untilMainMenu("no setup page expected", START));
        assertTrue(shown.toString(), shown.contains("News"));
    }

    @Test
    public void aMandatoryUpdateLeavesOnlyTheUpdateButton() {
        SodaServer.setLatestVersion("9.0.0", true);
        try {
            Phone phone = new Phone(true);
            phone.launch();
            Activity error = phone.runUntil(a -> a instanceof ErrorActivity, START);
            List<String> shown = Phone.texts(error);
            assertTrue(shown.toString(), shown.contains("A new version of the app is required. Please update to continue."));
            assertTrue(shown.contains("Update"));
            assertFalse(shown.contains("Skip"));
            assertFalse(shown.contains("Retry"));
        } finally {
            SodaServer.setLatestVersion(null, false);
        }
    }

    @Test
    public void withoutTheServerOrStoredDataTheErrorScreenOffersRetry() {
        Phone phone = new Phone(false);
        phone.launch();
        Activity error = phone.runUntil(a -> a instanceof ErrorActivity, START);
        assertTrue(Phone.texts(error).toString(), Phone.texts(error).contains("Retry"));
    }
}
