/*
 * Shows the statistics permissions screen: it sets the activity title, reports the screen to
 * Firebase Analytics, loads the preferences from XML and wires the analytics toggle. Changing that
 * toggle switches collection on or off at once and records that the statistics message need not be
 * shown again. Once the view exists, the list divider is removed.
 */
package com.zenrera.soda.views.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

public class StatisticsPermissionsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set title
        getActivity().setTitle(R.string.pref_title_statistics_permissions);

        // Set analytics current page
        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getString(R.string.pref_title_statistics_permissions), null);

        // Add statistics preferences, defined in the XML file
        addPreferencesFromResource(R.xml.statistics_permissions_preferences);

        // Must come after addPreferencesFromResource, since the preference only exists once the
        // XML is loaded.
        Preference analyticsPref = findPreference(getString(R.string.pref_key_analytics_enabled));

        String privacyText = getString(R.string.pref_summary_privacy);
        // The summary resource is a format string whose placeholder receives the app name.
        privacyText = String.format(privacyText, getString(R.string.app_name));
        analyticsPref.setSummary(privacyText);

        analyticsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast means the preference under this key must hold a boolean, as a checkbox
                // or switch does.
                boolean shouldCollect = (Boolean) newValue;

                // immediately enable / disable analytics collection
                FirebaseAnalytics.getInstance(getActivity().getApplicationContext()).setAnalyticsCollectionEnabled(shouldCollect);
                // Don't show the statistics message again since they've interacted with this
                SodaSharedPreferences.getInstance().put(getActivity(), "pref_statistics_message_shown", true);
                Timber.d("Analytics enabled: " + shouldCollect);
                // Returning true lets the preference store the new value.
                return true;
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = view.findViewById(android.R.id.list);
        if (root != null && (root instanceof ListView)) {
            ((ListView) root).setDivider(null);
        }
    }
}
