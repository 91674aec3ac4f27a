/*
 * Shows one of several setup messages, chosen by the ARG_MESSAGE_TYPE value that the static
 * factories put in the arguments. onCreateView sets the icon, texts and buttons for that type and
 * builds a Location Services GoogleApiClient, which is connected in onStart and onResume and
 * disconnected in onStop. For the location-awareness type, Yes turns on two per-entity awareness
 * preferences and then checks the location settings and the fine-location permission. This can go
 * through the system resolution dialog or a permission request, and their results return in
 * onActivityResult and onRequestPermissionsResult. Next, No and those results all lead to
 * onFinish, which records a shown flag for some types and calls onComplete.
 */
package com.zenrera.soda.views.setup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.legacy.app.ActivityCompat;
import androidx.legacy.app.FragmentCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import timber.log.Timber;

public class MessageFragment extends BaseSetupFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String ARG_MESSAGE_TYPE = "arg_message_type";
    /**
     * Request code matched in onRequestPermissionsResult for the fine-location request.
     */
    private static final int PERMISSION_LOCATION_AWARENESS_REQUEST_CODE = 1401;
    /**
     * Request code passed to the settings resolution and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_LOCATION_SERVICES = 10041;

    public static MessageFragment newLocationAwarenessPermissionFragment(boolean fullScreen,
                                                                         boolean lastFragment,
                                                                         boolean lastSetup,
                                                                         boolean readOnly) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        // The read-only variant shows the same texts with only a Next button, and onFinish stores
        // no shown flag for it.
        if (readOnly) {
            args.putString(ARG_MESSAGE_TYPE, "location_awareness_permission_readonly");
        }
        else {
            args.putString(ARG_MESSAGE_TYPE, "location_awareness_permission");
        }
        args.putBoolean(ARG_STARTUP, fullScreen);
        args.putBoolean(ARG_LAST_FRAGMENT, lastFragment);
        args.putBoolean(ARG_LAST_SETUP, lastSetup);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageFragment newLocationLinkAccuracyWarningFragment(boolean fullScreen,
                                                                         boolean lastFragment,
                                                                         boolean lastSetup) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_TYPE, "location_link_accuracy_warning");
        args.putBoolean(ARG_STARTUP, fullScreen);
        args.putBoolean(ARG_LAST_FRAGMENT, lastFragment);
        args.putBoolean(ARG_LAST_SETUP, lastSetup);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageFragment newStatisticsMessageFragment(boolean fullScreen,
                                                               boolean lastFragment,
                                                               boolean lastSetup) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE_TYPE, "statistics_message");
        args.putBoolean(ARG_STARTUP, fullScreen);
        args.putBoolean(ARG_LAST_FRAGMENT, lastFragment);
        args.putBoolean(ARG_LAST_SETUP, lastSetup);
        fragment.setArguments(args);
        return fragment;
    }

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mNextButton;
    private Button mYesButton;
    private Button mNoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(getString(R.string.setup_questions_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        mIconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        mTitleView = (TextView) rootView.findViewById(R.id.tv_title);
        mMessageView = (TextView) rootView.findViewById(R.id.tv_message);
        mNextButton = (Button) rootView.findViewById(R.id.btn_next);
        mYesButton = (Button) rootView.findViewById(R.id.btn_yes);
        mNoButton = (Button) rootView.findViewById(R.id.btn_no);

        // A missing type becomes "unknown", which matches the empty default branch and leaves the
        // layout's own icon, texts and button visibility.
        String messageType = getArguments().getString(ARG_MESSAGE_TYPE, "unknown");
        final boolean fullScreen = getArguments().getBoolean(ARG_STARTUP, false);
        final boolean lastFragment = getArguments().getBoolean(ARG_LAST_FRAGMENT, false);
        final boolean lastSetup = getArguments().getBoolean(ARG_LAST_SETUP, false);

        // Label rules, for example: not full screen and last fragment gives Submit even when
        // lastSetup is set; full screen, last fragment and last setup gives Done; any other case
        // keeps the layout's label.
        if (!fullScreen && lastFragment) {
            mNextButton.setText(getString(R.string.submit_button_label));
        }
        else if (lastFragment && lastSetup) {
            mNextButton.setText(getString(R.string.done_button_label));
        }

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        // No does what Next does: it records the shown flag and completes without turning on any
        // awareness preference.
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        switch (messageType) {
            case "location_awareness_permission": {
                mIconView.setImageResource(R.drawable.ic_menu_location);

                mTitleView.setText(getString(R.string.setup_location_awareness_title));
                mMessageView.setText(getString(R.string.setup_location_awareness_message,
                        getString(R.string.app_name)));

                // Next is hidden so that the user must choose between Yes and No.
                mNextButton.setVisibility(View.GONE);
                mYesButton.setVisibility(View.VISIBLE);
                mYesButton.setText(getString(R.string.setup_permission_yes_button_label,
                        getString(R.string.setup_location_awareness_title)));
                mNoButton.setVisibility(View.VISIBLE);

                mYesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEnableLocationAwareness();
                    }
                });
                break;
            }
            case "location_awareness_permission_readonly": {
                mIconView.setImageResource(R.drawable.ic_menu_location);

                mTitleView.setText(getString(R.string.setup_location_awareness_title));
                mMessageView.setText(getString(R.string.setup_location_awareness_message,
                        getString(R.string.app_name)));

                mNextButton.setVisibility(View.VISIBLE);
                mYesButton.setVisibility(View.GONE);
                mNoButton.setVisibility(View.GONE);
                break;
            }
            case "location_link_accuracy_warning": {
                mIconView.setImageResource(R.drawable.ic_menu_location);

                mTitleView.setText(getString(R.string.setup_location_requirements_title));
                mMessageView.setText(getString(R.string.setup_location_requirements_message));

                mNextButton.setVisibility(View.VISIBLE);
                mYesButton.setVisibility(View.GONE);
                mNoButton.setVisibility(View.GONE);
                break;
            }
            case "statistics_message": {
                mIconView.setImageResource(R.drawable.baseline_insert_chart_outlined_black_24);

                mTitleView.setText(getString(R.string.setup_statistics_title));
                mMessageView.setText(getString(R.string.setup_statistics_message,
                        getString(R.string.app_name)));

                mNextButton.setVisibility(View.VISIBLE);
                mYesButton.setVisibility(View.GONE);
                mNoButton.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }

        LinearLayout headerView = (LinearLayout) rootView.findViewById(R.id.header_view);
        // The header is shown only in full-screen mode.
        if (!fullScreen) {
            headerView.setVisibility(View.GONE);
        }

        // The existing client is reused if onCreateView runs again on the same instance, so view
        // recreation does not make a second client; it is built on the application context.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The request is used only to state which settings to check: a 6000 ms interval at high
        // accuracy, so the check asks for settings that support high-accuracy location.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(6000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the client from calling back into this fragment after it is
        // destroyed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
        }
        super.onDestroy();
    }

    /************************************************************************************
     *                                   Google Api Client
     ************************************************************************************/
    @Override
    public void onStart() {
        super.onStart();
        // The client is created in onCreateView, which runs before onStart, so it is non-null
        // here.
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reconnects only when the client is neither connected nor connecting, which avoids a
        // second connect right after onStart.
        if (!mGoogleApiClient.isConnected()
                && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Matches the connect in onStart; onResume reconnects when the fragment becomes visible
        // again.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * These connection callbacks only log; no step here waits for a connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Timber.d("onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.w("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Timber.e("onConnectionFailed");
    }

    /************************************************************************************
     *                                        Click Listeners
     ************************************************************************************/
    private void onEnableLocationAwareness() {
        // The selected entity id falls back to the resource default, and the preference keys below
        // are given that id as a suffix, so each entity keeps its own settings.
        String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
        String selectedEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(),
                "pref_selected_target_entity_id", defaultEntityId);

        String locationAwarenessEnabledPrefKey =  SodaSharedPreferences.keyWithSuffix(
                getString(R.string.pref_key_geofence_region_awareness_enabled), selectedEntityId);
        // Both the geofence and beacon awareness flags are set before the settings check, so they
        // stay true even if the user later declines the settings change or the permission.
        SodaSharedPreferences.getInstance().put(getActivity(), locationAwarenessEnabledPrefKey, true);

        locationAwarenessEnabledPrefKey =  SodaSharedPreferences.keyWithSuffix(
                getString(R.string.pref_key_beacon_region_awareness_enabled), selectedEntityId);
        SodaSharedPreferences.getInstance().put(getActivity(), locationAwarenessEnabledPrefKey, true);

        checkLocationSettings();
    }

    private void onFinish() {
        // The type is read again from the arguments, because these are all that onFinish needs to
        // decide what to record.
        String messageType = getArguments().getString(ARG_MESSAGE_TYPE, "unknown");
        switch (messageType) {
            case "location_awareness_permission":
                String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
                String selectedEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(),
                        "pref_selected_target_entity_id", defaultEntityId);

                // The shown flag is stored per entity for the location message but globally for
                // the statistics message.
                String messageShownPrefKey =  SodaSharedPreferences.keyWithSuffix(
                        "pref_location_awareness_message_shown",
                        selectedEntityId);
                SodaSharedPreferences.getInstance().put(getActivity(), messageShownPrefKey, true);
                break;
            case "statistics_message":
                SodaSharedPreferences.getInstance().put(getActivity(),
                        "pref_statistics_message_shown", true);
                break;
            case "location_awareness_permission_readonly":
            case "location_link_accuracy_warning":
            case "unknown":
            default:
                break;
        }

        // Every type reaches this call, so completion always follows onFinish; it needs the
        // fragment to be attached.
        mSetupFragmentEventListener.onComplete();
    }

    /*****************************************************************************************
     *                                   Location Permission
     *****************************************************************************************/
    protected void checkLocationSettings() {
        // When this resource flag is false, no check runs and onFinish is not called, so Yes
        // leaves the step open with the preferences already set.
        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            LocationSettingsRequest.Builder locationSettingsBuilder
                    = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                            locationSettingsBuilder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Unavailable settings finish at once; a resolvable state starts the system
                    // dialog, whose result comes back through onActivityResult; success moves on
                    // to the permission check.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Timber.i("Location Services cannot be enabled.");
                            onFinish();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Timber.i("Attempting to enable Location Services.");
                            try {
                                // The resolution is started from the activity, so its result is
                                // delivered to the activity's onActivityResult under this request
                                // code.
                                status.startResolutionForResult(
                                        getActivity(), REQUEST_CODE_LOCATION_SERVICES);
                            } catch (IntentSender.SendIntentException e) {
                                Timber.e(e, "Location Services resolution failed");
                                onFinish();
                            }
                            break;
                        case LocationSettingsStatusCodes.SUCCESS:
                            Timber.i("Location Services already enabled.");
                            // An already granted permission finishes at once; otherwise the
                            // request's result, handled in onRequestPermissionsResult, finishes
                            // the step.
                            if (checkLocationPermission()) {
                                onFinish();
                            }
                            else {
                                requestLocationPermission();
                            }
                            break;
                        default:
                            // Other status codes neither finish nor retry, so the step stays open.
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The isAdded check ignores results that arrive after detach, when the completion listener
        // is already null.
        if (isAdded()) {
            switch(requestCode) {
                case REQUEST_CODE_LOCATION_SERVICES:
                    switch(resultCode) {
                        case Activity.RESULT_OK:
                            Timber.i("Location Services enabled.");
                            break;
                        case Activity.RESULT_CANCELED:
                            Timber.i("Location Services not enabled.");
                            break;
                        default:
                            break;
                    }
                    // Both outcomes finish the step; the location permission is not checked on
                    // this path.
                    onFinish();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean checkLocationPermission() {
        // Only ACCESS_FINE_LOCATION is checked, the same permission that requestLocationPermission
        // asks for.
        return (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This repeats the resource check from checkLocationSettings, so the request is only made when
     * location monitoring is allowed.
     */
    private void requestLocationPermission() {
        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            Timber.i("Requesting location permission");
            FragmentCompat.requestPermissions(
                    this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_LOCATION_AWARENESS_REQUEST_CODE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Guards the same way as onActivityResult, so a late result after detach is ignored.
        if (isAdded()) {
            Timber.i("onRequestPermissionResult");
            switch (requestCode) {
                case PERMISSION_LOCATION_AWARENESS_REQUEST_CODE:
                    // A cancelled interaction, a grant and a denial all only log here and then
                    // finish, so the outcome does not change the flow.
                    if (grantResults.length <= 0) {
                        // If user interaction was cancelled, the results array will be empty.
                        Timber.i("User interaction was cancelled.");
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.i("Location Permission granted.");
                    } else {
                        Timber.i("Location Permission denied.");
                    }
                    onFinish();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void update() {

    }

}
