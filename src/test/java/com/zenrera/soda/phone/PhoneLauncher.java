package com.zenrera.soda.phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a phone would (README, "Start"): the stand-in server, the launcher activity, then the
 * app runs until MainActivity shows the menu; on the first start's setup pages a person picks the first
 * area and goes on. Each screen passed is written to target/screens/ as a PNG and a text file of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class PhoneLauncher {

    private int mScreens = 0;
    // Null at first, so the first screen is always recorded.
    private List<String> mShown;

    @Test
    public void start() {
        // Every screen that untilMainMenu passes is recorded as well.
        Phone phone = new Phone(true) {
            @Override
            protected void onScreen(Activity activity) {
                record(activity);
            }
        };
        record(phone.launch());
        // Picks this area; no extra answers are given.
        Activity main = phone.untilMainMenu("North Local", Duration.ofSeconds(90));
        record(main);
        System.out.println("In front: " + main.getClass().getName() + ", showing " + Phone.texts(main));
    }

    /** A screenshot each time what is shown changes. */
    private void record(Activity activity) {
        List<String> shown = Phone.texts(activity);
        if (!shown.equals(mShown)) {
            mShown = shown;
            try {
                // Numbered in order of capture, for example "03-SetupActivity".
                Phone.screenshot(activity, String.format("%02d-%s", ++mScreens, activity.getClass().getSimpleName()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
