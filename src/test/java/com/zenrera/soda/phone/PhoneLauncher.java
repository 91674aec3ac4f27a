package com.zenrera.soda.phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Starts the app as a phone would (README, "Start"): the stand-in server, the launcher activity, then the
 * app runs until MainActivity shows the menu. Each screen passed is written to target/screens/ as a PNG
 * screenshot and a text file of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowGoogleApiAvailability.class)
public class PhoneLauncher {

    private int mScreens = 0;

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(true) {
            @Override
            protected void onScreen(Activity activity) {
                record(activity);
            }
        };
        record(phone.launch());
        Activity main = phone.runUntil(a -> a.getClass().getSimpleName().equals("MainActivity"), Duration.ofSeconds(60));
        phone.runUntil(a -> true, Duration.ofSeconds(2));
        record(main);
        System.out.println("In front: " + main.getClass().getName() + ", showing " + Phone.texts(main));
    }

    private void record(Activity activity) {
        try {
            Phone.screenshot(activity, String.format("%02d-%s", ++mScreens, activity.getClass().getSimpleName()));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
