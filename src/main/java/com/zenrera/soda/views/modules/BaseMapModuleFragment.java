/*
 * Shows module records as markers on a Google map on top of the location handling it inherits, and
 * forwards the fragment lifecycle to the MapView. Once the map is ready, onMapReady applies the
 * map type stored for this module and then calls updateMapMarkers, which rebuilds every marker
 * from the filtered records and tags each one with its record. Tapping a marker's info window
 * opens that record. mMapLoaded and mMapState link pausing to map setup: a snapshot taken on pause
 * stops the next onMapReady from zooming to fit the markers.
 */
package com.zenrera.soda.views.modules;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.MapUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BaseMapModuleFragment extends BaseLocationModuleFragment implements OnMapReadyCallback {
	/**
	 * Bundle key for the MapView's own saved state, written only after the map has loaded.
	 */
	protected static final String KEY_MAP_SAVED_STATE = "mapState";
	/**
	 * Bundle key for whether the map container was showing; it is false when the container view is
	 * null.
	 */
	protected static final String KEY_MAP_VISIBLE = "mapVisible";

	protected LinearLayout mMapContainerView;
	protected LinearLayout mMapHeaderView;
	protected TextView mMapHeaderTextView;
	protected MapView mMapView;
	protected GoogleMap mMap;

	/**
	 * Snapshot taken in onPause; while it is non-null, onMapReady keeps the current camera instead
	 * of zooming to the markers.
	 */
	protected Bundle mMapState;

	/**
	 * Set true only at the end of onMapReady; until then no map state is saved.
	 */
	protected boolean mMapLoaded;
	/**
	 * When true, the map toggle item is not added to the menu.
	 */
	protected boolean mSuppressMapToggle;


	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			// pause the map
			mMapView.onPause();
			// An unloaded map has nothing useful to save, and a non-null mMapState would also stop
			// the first fit-to-markers zoom.
			if (mMapLoaded) {
				mMapState = new Bundle();
				mMapView.onSaveInstanceState(mMapState);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			// resume the map
			mMapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// save the map state
		if (mMapLoaded && mMapView != null) {
			Bundle mapState = new Bundle();
			mMapView.onSaveInstanceState(mapState);
			bundle.putBundle(KEY_MAP_SAVED_STATE, mapState);
		}
		// save whether the map was visible
		boolean mapVisible = (mMapContainerView != null && mMapContainerView.getVisibility() == View.VISIBLE);
		bundle.putBoolean(KEY_MAP_VISIBLE, mapVisible);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// add map toggle unless suppressed
		if (!mSuppressMapToggle) {
			inflater.inflate(R.menu.toggle_map, menu);
			// set icon to indicate other mode
			MenuItem mapItem = menu.findItem(R.id.action_toggle_map);
			// The icon shows the mode the user can switch to: the list icon while the map is
			// visible, the map icon otherwise.
			setMenuItemIcon(mapItem, ContextCompat.getDrawable(getActivity(),
					(mMapContainerView.getVisibility() == View.VISIBLE) ? R.drawable.ic_view_list_white_24dp : R.drawable.ic_map_white_24dp));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_toggle_map) {
			handleMapToggle(item);
		}
		// The toggle item is still passed on to super after it is handled here.
		return super.onOptionsItemSelected(item);
	}

	protected void handleMapToggle(MenuItem item) {
		// The icon is read from the container's visibility at the moment this runs; this base
		// version changes no visibility itself.
		setMenuItemIcon(item, ContextCompat.getDrawable(getActivity(),
				(mMapContainerView.getVisibility() == View.VISIBLE) ? R.drawable.ic_view_list_white_24dp : R.drawable.ic_map_white_24dp));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		googleMap.setOnInfoWindowClickListener(getInfoWindowClickListener());

		// set whether to show location
		googleMap.getUiSettings().setMyLocationButtonEnabled(getResources().getBoolean(R.bool.location_monitoring_allowed));
		// setMyLocationEnabled throws SecurityException without location permission, so the error
		// is logged and the map still loads.
		try {
			googleMap.setMyLocationEnabled(getResources().getBoolean(R.bool.location_monitoring_allowed));
		} catch (SecurityException e) {
			Timber.e(e, "Unable to enable current location");
		}

		mMap = googleMap;

        // check map type preference
        String valueKey = SodaSharedPreferences.keyWithSuffix("pref_map_type_value", getArguments().getString("arg_module_id"));
        // The key carries the module id as a suffix, so each module keeps its own map type, and
        // "DEFAULT" is used when none is stored.
        String mapTypeValue = SodaSharedPreferences.getInstance().get(getActivity(), valueKey, "DEFAULT");

        if (mMap != null) {
            // "SATELLITE" gives the hybrid map, which is satellite imagery with labels; any other
            // value gives the normal map.
            if (mapTypeValue.equals("SATELLITE")) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

        // The camera zooms only on a first load with no saved snapshot, and with no plotted
        // markers it falls back to the world view.
        updateMapMarkers(mMapState == null, true);

		mMapLoaded = true;
	}

	/**
	 * zoom moves the camera to fit the plotted markers; zoomToWorld sets whether an empty result
	 * still moves it to a wide world view.
	 */
	protected void updateMapMarkers(boolean zoom, boolean zoomToWorld) {
		// create the map marker icon
		Bitmap markerIcon = MapUtils.createMapMarkerIcon(getActivity(),
			ContextCompat.getDrawable(getActivity(), R.drawable.baseline_place_black_24),
			ContextCompat.getColor(getActivity(), R.color.mapMarkerColor));

		// clear existing markers
		if (mMap != null) {
			// Clearing first stops repeated calls from stacking duplicate markers.
			mMap.clear();
		}

		// add all records as markers
		List<Marker> markers = new ArrayList<Marker>();
		for (ModuleRecord moduleRecord : getFilteredModuleRecords()) {
			String name = moduleRecord.getFieldValue("name");
			String latitude = moduleRecord.getFieldValue("latitude");
			String longitude = moduleRecord.getFieldValue("longitude");

			// Records missing either coordinate are skipped and later counted as missing
			// locations.
			if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) continue;

			try {
				// create marker options
				Float lat = Float.valueOf(latitude);
				Float lng = Float.valueOf(longitude);
				// A position of exactly 0,0 counts as missing: "0","0" is skipped, while
				// "0","12.5" is plotted.
				if (lat != null && lng != null && (lat != 0 || lng != 0)) {
					LatLng position = new LatLng(lat, lng);
					// add marker to map
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(position)
							.icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
							.title(name));
					// set the tag to the record
					marker.setTag(moduleRecord);
					// add to list
					markers.add(marker);
				}
			} catch (NumberFormatException e) {
				// Text such as "abc" fails to parse; the record is logged and counted as missing.
				Timber.e("Module Record " + moduleRecord.realmGet$_id() + " has invalid lat/long format");
			}
		}

		// zoom to show all markers if required
		if (zoom) {
            // zoom to the extents of the markers
            if (markers.size() > 1) {
				// build extents to include all points
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// The bounds cover every plotted marker, and the camera keeps 100 px of padding
				// around them.
				for (Marker marker : markers) {
					builder.include(marker.getPosition());
				}

				// build extents
				LatLngBounds bounds = builder.build();

				// move the map to the bounds
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			} else if (markers.size() == 1) {
				// center on marker
				Marker marker = markers.get(0);
				// A single point gives bounds with no size, so the camera centres on it at zoom
				// level 14 instead.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
            } else if (zoomToWorld) {
                // center on the world
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.18585, -123.1437543), 2));
            }
        }

        // Show missing indicator if required
        int missingLocations = getFilteredModuleRecords().size() - markers.size();
        // Missing count is the filtered records minus the plotted markers: for example, 5 records
        // with 3 plotted gives 2 and the plural string.
        if (missingLocations > 0) {
            mMapHeaderTextView.setText(getString(missingLocations == 1 ? R.string.location_missing_location : R.string.location_missing_locations, missingLocations));
            mMapHeaderView.setVisibility(View.VISIBLE);
        } else {
            mMapHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * The tag is the ModuleRecord set in updateMapMarkers; a marker without a tag is ignored.
     */
    protected void handleInfoWindowClick(Marker marker) {
		// show the selected record
		ModuleRecord record = (ModuleRecord) marker.getTag();
		if (record != null) {
			mFragmentEventListener.onShowRecord(null, getArguments().getString("arg_database_name"), getArguments().getString("arg_module_id"), record.realmGet$_id(), getModule().getType(), getArguments().getBoolean("arg_use_temp_modules", false));
		}
	}

	/**
	 * The listener only delegates, so subclasses change the behaviour by overriding
	 * handleInfoWindowClick.
	 */
	public GoogleMap.OnInfoWindowClickListener getInfoWindowClickListener() {
		return new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				handleInfoWindowClick(marker);
			}
		};
	}
}
