package com.zenrera.soda.phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's back: the framework's own Activity.onBackPressed runs (the action bar's expanded view, then the
 * fragment back stack), where Robolectric's only finishes the activity. When nothing takes it, the system
 * finishes the activity.
 */
@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        // direct = true reaches Activity's own method, not this shadow, which would call itself
        // again.
        reflector(FrameworkActivity.class, realActivity).onBackPressed();
    }

    /** The system's part of back, asked by the framework when nothing in the activity took it. */
    @Implementation
    protected void onBackInvoked() {
        // Reached only when nothing in the activity took back; then the activity finishes.
        finish();
    }

    @ForType(value = Activity.class, direct = true)
    interface FrameworkActivity {
        void onBackPressed();
    }
}
