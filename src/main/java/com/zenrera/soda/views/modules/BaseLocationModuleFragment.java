package com.zenrera.soda.views.modules;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.legacy.app.FragmentCompat;

import com.zenrera.soda.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import timber.log.Timber;

/**
 * Fragment base that connects a GoogleApiClient and feeds fused location updates to subclasses
 * through the protected onLocation* hooks. Updates start only once checkLocationSettings has set
 * mLocationServicesEnabled to true and the client is connected.
 */
public class BaseLocationModuleFragment extends BaseModuleFragment implements GoogleApiClient.ConnectionCallbacks,
														                      GoogleApiClient.OnConnectionFailedListener, LocationListener {

	protected Location mLastLocation;

	/**
	 * the Google API client
	 **/
	private GoogleApiClient mGoogleApiClient;
	/**
	 * the location request
	 **/
	private LocationRequest mLocationRequest;
    /**
     * the permission request code for location
     **/
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 0;
    /**
     * whether a location permission request is in progress
     **/
    private boolean mRequestingLocationPermission = false;
    /**
     * Set once any permission dialog has been answered. It is only consulted when
     * onlyAskLocationPermissionOnce() returns true.
     */
    private boolean mLocationPermissionRequested = false;

    /**
     * the fragment to use in permission callbacks
     **/
    private Fragment mFragment;

    /**
     * Tri-state flag. null means settings have not been checked since the last onStop, true means
     * enabled, and false means disabled or the user declined.
     */
    protected Boolean mLocationServicesEnabled = null;

	public BaseLocationModuleFragment() {
        // Permission requests go through FragmentCompat with this fragment, so the result is
        // delivered to this fragment's onRequestPermissionsResult.
        mFragment = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create an instance of the Google API client
		if (mGoogleApiClient == null) {
			// The application context is used so the client does not hold onto the activity.
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		}
		// create the location request
		mLocationRequest = LocationRequest.create();
		// Requests an update every 6000 ms, which is 6 seconds. The same request is also used for
		// the settings check in checkLocationSettings.
		mLocationRequest.setInterval(6000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationPermissionRequested = false;
	}

	@Override
	public void onDestroy() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.unregisterConnectionCallbacks(this);
			mGoogleApiClient.unregisterConnectionFailedListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (locationMonitoringRequired()) {
			//Connect the client
			mGoogleApiClient.connect();
			// register activity request listener
			mFragmentEventListener.onSetActivityResultListener(this, REQUEST_CODE_LOCATION_SERVICES);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (locationMonitoringRequired()) {
			// Connect if not already connected or connecting
			if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			// start location monitoring
			startLocationMonitoring();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (locationMonitoringRequired()) {
			// pause location monitoring
			stopLocationUpdates();
		}
	}

	@Override
	public void onStop() {
		//Disconnect the api client
		mGoogleApiClient.disconnect();

        // Cleared so that each start must recheck settings before startLocationMonitoring will
        // request updates again.
        mLocationServicesEnabled = null;

		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results that arrive after detach are ignored so the subclass hooks never run without an
		// activity.
		if (!isAdded()) return;

		switch (requestCode) {
			case PERMISSION_REQUEST_FINE_LOCATION: {
				mRequestingLocationPermission = false;
				// Recorded even when the request is denied or cancelled. Cancelling produces an
				// empty grantResults, which is treated as denial.
				mLocationPermissionRequested = true;

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					onLocationPermissionGranted();
				} else {
					// permission denied
					onLocationPermissionDenied();
				}
			}
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void displaySnackbar(String message) {
		// snack bar messages are not shown
	}

	/*
     * Callback that fires when the location changes.
     */
	@Override
	public void onLocationChanged(Location location) {
		if (!isAdded()) {
			Timber.d("Fragment is not attached to the activity, ignoring location update");
			return;
		}
        // Only a change in latitude or longitude replaces mLastLocation and fires
        // onLocationUpdate. Updates that differ only in accuracy or time are dropped.
        if (mLastLocation == null || mLastLocation.getLatitude() != location.getLatitude() || mLastLocation.getLongitude() != location.getLongitude()) {
            mLastLocation = location;
            onLocationUpdate();
        }
	}

	@Override
	public void onConnected(@Nullable Bundle dataBundle) {
		//The GoogleApiClient was connected, start location monitoring
		Timber.d("onConnected");
		if (locationMonitoringRequired()) {
			startLocationMonitoring();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Connection Suspended
		Timber.w("onConnectionSuspended");
		// Drops the cached fix so the next update always counts as a change.
		mLastLocation = null;
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		// Connection failed
		Timber.e("onConnectionFailed");
		mLastLocation = null;
	}

    /**
	 * Subclass can override to disable location monitoring
	 */
	protected boolean locationMonitoringRequired() {
        return true;
    }
	/**
	 * Subclass can override to require location services
	 */
	protected boolean locationServicesRequired() {
        return false;
    }
	/**
	 * Subclass can override to only prompt for permission once
	 */
	protected boolean onlyAskLocationPermissionOnce() {
        return false;
    }
    /**
     * Subclass can override to show permission explanation if required
     */
    protected boolean showPermissionExplanation() {
	    return false;
    }

    protected void onLocationServicesEnabled() {}
    protected void onLocationServicesNotEnabled() {}
    protected void onLocationUpdate() {}
    protected void onLocationMonitoringStarted() {}
    protected void onLocationPermissionGranted() {}
    protected void onLocationPermissionDenied() {}

    protected void resetLocationPermissionRequested() {
        mLocationPermissionRequested = false;
    }

	/**
	 * Start listening for location changes if permitted
	 */
	protected void startLocationMonitoring() {
        // All five conditions must hold. Since locationServicesRequired() defaults to false, a
        // subclass must override it to true, or monitoring never starts even after settings
        // succeed.
        if (mLocationServicesEnabled != null && mLocationServicesEnabled && mGoogleApiClient.isConnected() && locationServicesRequired() && locationMonitoringRequired()) {
	        getLastLocation();
            startLocationUpdates();
        }
	}

	protected void getLastLocation() {
		// With the resource flag off, neither the permission dialog nor location access ever
		// happens.
		if (!getResources().getBoolean(R.bool.location_monitoring_allowed)) return;

		// request permission if not already granted
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// permission granted, get the last known location
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		} else {
			// Blocks a second permission dialog while one is pending. When
			// onlyAskLocationPermissionOnce() is true, it also blocks any dialog after the first
			// answer until resetLocationPermissionRequested() is called.
			if (!mRequestingLocationPermission && !(onlyAskLocationPermissionOnce() && mLocationPermissionRequested)) {
				mRequestingLocationPermission = true;
				FragmentCompat.requestPermissions(mFragment, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
			}
		}
	}

	/**
	 * Starts requesting updates from GPS
	 */
	private void startLocationUpdates() {
		if (!getResources().getBoolean(R.bool.location_monitoring_allowed)) return;

		// request permission if not already granted
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			onLocationMonitoringStarted();

		} else {
			// Same guard as in getLastLocation. Both methods run back to back from
			// startLocationMonitoring, so without mRequestingLocationPermission two dialogs would
			// be requested.
			if (!mRequestingLocationPermission && !(onlyAskLocationPermissionOnce() && mLocationPermissionRequested)) {
				mRequestingLocationPermission = true;
				FragmentCompat.requestPermissions(mFragment, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
			}
		}
	}

    /**
	 * Stops requesting updates from GPS
	 */
	private void stopLocationUpdates() {
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			// Disconnects as well as removing updates. onResume therefore has to reconnect, and
			// monitoring restarts from onConnected.
			mGoogleApiClient.disconnect();
		}
	}

    /**
     * Checks whether the location services are enabled
     */
    protected void checkLocationSettings() {
	    checkLocationSettings(true);
    }
	protected void checkLocationSettings(final boolean resolutionRequired) {
		if (!getResources().getBoolean(R.bool.location_monitoring_allowed)) return;

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
			.addLocationRequest(mLocationRequest);

		// check location settings for high accuracy
		PendingResult<LocationSettingsResult> result =
			LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				Status status = result.getStatus();
				// Its return value is unused. Only the status code drives what follows.
				result.getLocationSettingsStates();

				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
						try {
							// location not enabled, show a dialog prompting the user to do so
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
                            mLocationServicesEnabled = false;
							// Set to false when the caller wants no dialog, as in
							// checkLocationSettings(false). In that case the subclass is told
							// straight away that location is off.
							if (resolutionRequired) {
								// The user's answer comes back through onActivityResult with code
								// 10001, which sets mLocationServicesEnabled.
								status.startResolutionForResult(getActivity(), REQUEST_CODE_LOCATION_SERVICES);
							} else {
                                onLocationServicesNotEnabled();
                            }
						} catch (IntentSender.SendIntentException e) {
							// the dialog could not be shown
                            onLocationServicesNotEnabled();
                        }
						break;
					}
					case LocationSettingsStatusCodes.SUCCESS: {
						// location services have been enabled, enable location monitoring
                        mLocationServicesEnabled = true;

                        onLocationServicesEnabled();
                        break;
					}
					default: {
						// location services not available
                        mLocationServicesEnabled = false;
                        onLocationServicesNotEnabled();
                        break;
					}
                }
			}
		});
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) return;

        switch (requestCode) {
            case REQUEST_CODE_LOCATION_SERVICES: {
                // Result codes other than OK and CANCELED leave the flag unchanged and call
                // neither hook.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Enabled
                        mLocationServicesEnabled = true;
                        onLocationServicesEnabled();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelled
                        mLocationServicesEnabled = false;
                        onLocationServicesNotEnabled();
                        break;
                }
            }
        }
    }
}
