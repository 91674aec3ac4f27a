/*
 * Settings screen that reports whether the app may post notifications and, when it may, shows the
 * content and location notification categories. onCreate inflates the preferences, wires the
 * app-settings button and the change-summary frequency list, then calls updatePreferences.
 * onResume calls it again, so the screen follows changes the user makes in system settings.
 * updatePreferences reads the system notification setting, rewrites the status summaries, and adds
 * or removes both categories together.
 */
package com.zenrera.soda.views.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import androidx.core.app.NotificationManagerCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.ChangeNotificationManager;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NotificationsPermissionsFragment extends PreferenceFragment {
    PreferenceScreen mNotificationPermissionsPreferenceScreen;
    PreferenceCategory mContentNotificationPreferenceCategory;
    PreferenceCategory mLocationNotificationsPreferenceCategory;

    Preference mAllowNotificationsPreference;
    Preference mNotificationPermissionInfoPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.pref_title_notifications_permissions);

        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getString(R.string.pref_title_notifications_permissions), null);

        addPreferencesFromResource(R.xml.notifications_permissions_preferences);

        // The screen and both categories are kept in fields because updatePreferences detaches and
        // re-attaches the categories, and a detached category can no longer be found by key.
        mNotificationPermissionsPreferenceScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_notifications_permission_screen));
        mContentNotificationPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_content_notification_category));
        mLocationNotificationsPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_location_notifications_category));

        mAllowNotificationsPreference = findPreference(getString(R.string.pref_key_allow_notifications));
        Preference openAppSettingsPreference = findPreference(getString(R.string.pref_key_open_app_settings));
        mNotificationPermissionInfoPreference = findPreference(getString(R.string.pref_key_notification_permission_info));

        openAppSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the system details page for this app's package, where notifications can be
                // switched on.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                return true;
            }
        });

        ListPreference changeSummaryNotificationPreference = (ListPreference) findPreference(getString(R.string.pref_key_change_summary_notification));
        // Stored values, matched by index to the display strings in
        // change_summary_notification_options_array; for example, the second entry stores "daily".
        // The resource array must list its options in this same order.
        String[] notificationOptionValues = new String[] {"none", "daily", "weekly"};

        changeSummaryNotificationPreference.setEntries(R.array.change_summary_notification_options_array);
        changeSummaryNotificationPreference.setEntryValues(notificationOptionValues);

        // The list starts on the saved value, or on "daily" when nothing has been stored yet.
        changeSummaryNotificationPreference.setValue(SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_change_summary_notification", "daily"));

        changeSummaryNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the selected entry value, one of the three strings above; it is
                // saved before the schedule is rebuilt.
                SodaSharedPreferences.getInstance().put(SodaApp.get(), "pref_change_summary_notification", (String) newValue);

                ChangeNotificationManager.getInstance().scheduleQueryAndNotification(true); // Update schedule
                // Returning true lets the ListPreference adopt the new selection.
                return true;
            }
        });

        Preference locationNotificationsInfoPreference = findPreference(getString(R.string.pref_key_location_notifications_info));
        // The info summary template receives the app name as its format argument.
        locationNotificationsInfoPreference.setSummary(String.format(getString(R.string.pref_summary_location_notifications_info), getString(R.string.app_name)));

        // Runs here as well as in onResume, so the summaries and categories match the current
        // setting before the first display.
        updatePreferences();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View listView = view.findViewById(android.R.id.list);

        if (listView != null && listView instanceof ListView) {
            ((ListView) listView).setDivider(null); // Remove divider
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updatePreferences();
    }

    private void updatePreferences() {
        // Reads the system's app-level notification setting; true means notifications are enabled
        // for this app.
        boolean allowed = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();

        if (allowed) { // Allowed
            mAllowNotificationsPreference.setSummary(R.string.general_yes);
            mNotificationPermissionInfoPreference.setSummary(String.format(getString(R.string.pref_summary_notification_permission_yes_info), getString(R.string.app_name)));

            // Both categories are shown or hidden together. The location notifications category
            // depends only on this setting, not on location permission.
            mNotificationPermissionsPreferenceScreen.addPreference(mContentNotificationPreferenceCategory);
            mNotificationPermissionsPreferenceScreen.addPreference(mLocationNotificationsPreferenceCategory);
        } else { // Not allowed
            mAllowNotificationsPreference.setSummary(R.string.general_no);
            mNotificationPermissionInfoPreference.setSummary(String.format(getString(R.string.pref_summary_notification_permission_no_info), getString(R.string.app_name)));

            mNotificationPermissionsPreferenceScreen.removePreference(mContentNotificationPreferenceCategory);
            mNotificationPermissionsPreferenceScreen.removePreference(mLocationNotificationsPreferenceCategory);
        }
    }
}
