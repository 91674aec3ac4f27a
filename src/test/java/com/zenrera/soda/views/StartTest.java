package com.zenrera.soda.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zenrera.soda.R;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.utils.SodaSharedPreferences;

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
@Config(qualifiers = "w360dp-h900dp", shadows = ShadowGoogleApiAvailability.class) // the questions page in one screen
public class StartTest {

    private static final Duration START = Duration.ofSeconds(90);

    @Test
    public void aFirstStartSetsUpTheAreaAndAnswersAndShowsItsMenuWhichAnOfflineStartShowsAgain() {
        Phone phone = new Phone(true);
        phone.launch();
        Activity main = phone.untilMainMenu("North Local", START, "Bargaining updates");
        List<String> shown = Phone.texts(main);
        assertTrue(shown.toString(), shown.contains("News") && shown.contains("Forms"));
        assertEquals("unifor_north", SodaSharedPreferences.getInstance().get(phone.context, "pref_selected_target_entity_id", ""));
        // the device is registered for the chosen area's notifications, with the startup answers
        Phone.idleUntil(() -> Phone.server().received("devices").stream().anyMatch(d ->
                d.get("database_names").toString().contains("unifor_north") && String.valueOf(d.get("questions")).contains("topic_bargaining")), START);

        Phone.stopServer();
        main.finish();
        phone.launch();
        shown = Phone.texts(phone.untilMainMenu("no setup page expected", START));
        assertTrue(shown.toString(), shown.contains("News"));
    }

    @Test
    public void aStartShowsTheSplashSlidesThenTheMenu() {
        Phone phone = new Phone(true);
        Activity splash = phone.launch();
        phone.untilMainMenu("North Local", START);
        // while the content loaded, the splash showed the slide show of the app's assets: its picture on its colour
        ImageView slide = splash.findViewById(R.id.iv_slide_show);
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertNotNull(slide.getDrawable());
        assertEquals(0xFF1E5AA8, ((ColorDrawable) slide.getBackground()).getColor());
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
