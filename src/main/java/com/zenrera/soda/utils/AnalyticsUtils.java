/*
 * Logs named events with a bundle of parameters to Firebase Analytics, using the activity only to
 * get the shared instance.
 */
package com.zenrera.soda.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils {

    /**
     * Logs an analytics event with its parameters.
     */
    public static void sendEvent(Activity activity, String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, params);
    }
}
