/*
 * Settings screen that shows whether fine-location permission is granted and, when it is, lets the
 * user switch geofence and beacon region awareness for the current target entity. onCreate
 * inflates the preferences and wires the permission-request and app-settings buttons. It also
 * prunes the awareness toggles to those LocationLinkManager reports links for, and records whether
 * any remain. updatePreferences runs on each resume and after a permission result, rewriting the
 * status summaries and adding or removing the request button and awareness category to match the
 * current grant. The awareness category is visible only when permission is granted and a toggle
 * survived onCreate.
 */
package com.zenrera.soda.views.preference;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import timber.log.Timber;

public class LocationServicesPermissionsFragment extends PreferenceFragment {
    /**
     * Request code matched in onRequestPermissionsResult to tell this screen's location request
     * apart from others.
     */
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 15377;

    PreferenceScreen mLocationServicesPermissionsPreferenceScreen;
    PreferenceCategory mLocationAccessPermissionPreferenceCategory;
    PreferenceCategory mLocationAwarenessPreferenceCategory;
    /**
     * Set in onCreate only when monitoring is allowed and at least one awareness toggle is kept.
     * It stays false otherwise, which keeps updatePreferences from adding the category back.
     */
    private boolean mLocationAwarenessAvailable;

    Preference mAllowLocationAccessPreference;
    Preference mRequestLocationPermissionPreference;
    Preference mLocationAccessPermissionInfoPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.pref_title_location_services_permissions);

        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getString(R.string.pref_title_location_services_permissions), null);

        // Must run before the findPreference lookups below, which resolve keys against the
        // inflated resource.
        addPreferencesFromResource(R.xml.location_services_permissions_preferences);

        mLocationServicesPermissionsPreferenceScreen = (PreferenceScreen) findPreference(getString(R.string.pref_key_location_services_permissions_screen));
        mLocationAccessPermissionPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_location_access_permission_category));
        mLocationAwarenessPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_location_awareness_category));

        mAllowLocationAccessPreference = findPreference(getString(R.string.pref_key_allow_location_access));
        Preference openAppSettingsPreference = findPreference(getString(R.string.pref_key_open_app_settings));
        mRequestLocationPermissionPreference = findPreference(getString(R.string.pref_key_request_location_permission));
        mLocationAccessPermissionInfoPreference = findPreference(getString(R.string.pref_key_location_access_permission_info));

        mRequestLocationPermissionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks for ACCESS_FINE_LOCATION only. The screen is refreshed for the outcome in
                // onRequestPermissionsResult and again in onResume.
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST_FINE_LOCATION);

                return true;
            }
        });

        openAppSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI for this app's package name makes the intent open this app's own
                // system details page rather than a general settings list.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                return true;
            }
        });

        // When monitoring is disabled by resource the awareness category is removed for good;
        // updatePreferences adds it back only when it holds toggles.
        if (!getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            mLocationServicesPermissionsPreferenceScreen.removePreference(mLocationAwarenessPreferenceCategory);
        } else {
            // The selected target entity falls back to the app's built-in entity_id when none is
            // stored. It becomes the suffix of both toggle keys, so each entity keeps its own
            // awareness choices.
            String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
            String targetEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", defaultEntityId);

            CheckBoxPreference geofenceRegionAwarenessEnabledPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_geofence_region_awareness_enabled));
            boolean geofenceRegionAwarenessRequired = LocationLinkManager.getInstance().hasGeofenceLocationLinks();

            if (geofenceRegionAwarenessRequired) {
                final String geofenceRegionAwarenessEnabledKey = SodaSharedPreferences.keyWithSuffix(getString(R.string.pref_key_geofence_region_awareness_enabled), targetEntityId);

                // Shows the stored per-entity value, or the region_awareness_enabled resource
                // default when nothing has been saved under that key.
                geofenceRegionAwarenessEnabledPreference.setChecked(SodaSharedPreferences.getInstance().get(getActivity(), geofenceRegionAwarenessEnabledKey, getResources().getBoolean(R.bool.region_awareness_enabled)));

                geofenceRegionAwarenessEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue carries the box's new checked state; the handler saves it under
                        // the per-entity key and then asks LocationLinkManager to process entity
                        // data again.
                        boolean enabled = (boolean) newValue;

                        Timber.d("Geofence Region Awareness " + (enabled ? "enabled" : "disabled"));

                        // Store state
                        SodaSharedPreferences.getInstance().put(getActivity(), geofenceRegionAwarenessEnabledKey, enabled);

                        // Enable/disable the monitoring
                        LocationLinkManager.getInstance().processEntityData(getActivity());

                        // Returning true lets the CheckBoxPreference take the new checked state.
                        return true;
                    }
                });
            } else {
                mLocationAwarenessPreferenceCategory.removePreference(geofenceRegionAwarenessEnabledPreference);
            }

            CheckBoxPreference beaconRegionAwarenessEnabledPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_key_beacon_region_awareness_enabled));
            boolean beaconRegionAwarenessRequired = LocationLinkManager.getInstance().hasBeaconLocationLinks();

            if (beaconRegionAwarenessRequired) {
                final String beaconRegionAwarenessEnabledKey = SodaSharedPreferences.keyWithSuffix(getString(R.string.pref_key_beacon_region_awareness_enabled), targetEntityId);

                beaconRegionAwarenessEnabledPreference.setChecked(SodaSharedPreferences.getInstance().get(getActivity(), beaconRegionAwarenessEnabledKey, getResources().getBoolean(R.bool.region_awareness_enabled)));

                beaconRegionAwarenessEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Unlike the geofence toggle, the new state is saved and then passed
                        // straight to configureBeacons.
                        boolean enabled = (boolean) newValue;

                        Timber.d("Beacon Region Awareness " + (enabled ? "enabled" : "disabled"));

                        // Store state
                        SodaSharedPreferences.getInstance().put(getActivity(), beaconRegionAwarenessEnabledKey, enabled);

                        // Enable/disable the monitoring
                        SodaApp.get().configureBeacons(enabled);

                        return true;
                    }
                });
            } else {
                // With no beacon links reported, the beacon toggle is dropped from the category
                // for the life of this fragment.
                mLocationAwarenessPreferenceCategory.removePreference(beaconRegionAwarenessEnabledPreference);
            }

            Preference locationAwarenessInfoPreference = findPreference(getString(R.string.pref_key_location_awareness_info));
            // The summary template receives the app name as its format argument.
            locationAwarenessInfoPreference.setSummary(String.format(getString(R.string.pref_summary_location_awareness_info), getString(R.string.app_name)));

            // With both toggles removed the category would be empty, so it is detached from the
            // screen as well.
            if (!geofenceRegionAwarenessRequired && !beaconRegionAwarenessRequired) {
                mLocationServicesPermissionsPreferenceScreen.removePreference(mLocationAwarenessPreferenceCategory);
            }
            mLocationAwarenessAvailable = geofenceRegionAwarenessRequired || beaconRegionAwarenessRequired;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View listView = view.findViewById(android.R.id.list);

        // Dividers are cleared only when the fragment's list view is a ListView.
        if (listView != null && listView instanceof ListView) {
            ((ListView) listView).setDivider(null); // Remove divider
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the permission every time the screen returns, which covers changes made on the
        // system details page opened above.
        updatePreferences();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // isAdded keeps the refresh from running once the fragment is no longer attached to its
        // activity.
        if (isAdded() && requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
            updatePreferences();
        }
    }

    private void updatePreferences() {
        // Only PERMISSION_GRANTED for ACCESS_FINE_LOCATION counts as allowed; any other result
        // takes the not-allowed branch.
        boolean allowed = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (allowed) { // Allowed
            mAllowLocationAccessPreference.setSummary(R.string.general_yes);
            mLocationAccessPermissionInfoPreference.setSummary(String.format(getString(R.string.pref_summary_location_access_permission_always_info), getString(R.string.app_name)));

            // The request button is hidden while permission is held and is added back in the else
            // branch if the permission is later revoked.
            mLocationAccessPermissionPreferenceCategory.removePreference(mRequestLocationPermissionPreference);

            // Adds the awareness category back only when onCreate found toggles to show.
            if (mLocationAwarenessAvailable) {
                mLocationServicesPermissionsPreferenceScreen.addPreference(mLocationAwarenessPreferenceCategory);
            }
        } else { // Not allowed
            mAllowLocationAccessPreference.setSummary(R.string.general_no);
            mLocationAccessPermissionInfoPreference.setSummary(String.format(getString(R.string.pref_summary_location_access_permission_never_info), getString(R.string.app_name)));

            mLocationAccessPermissionPreferenceCategory.addPreference(mRequestLocationPermissionPreference);

            // The awareness category is removed whenever permission is missing, whatever
            // mLocationAwarenessAvailable holds.
            mLocationServicesPermissionsPreferenceScreen.removePreference(mLocationAwarenessPreferenceCategory);
        }
    }
}
