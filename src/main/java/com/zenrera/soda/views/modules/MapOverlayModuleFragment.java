/*
 * Shows a module's GeoJSON records on a Google map and lets the user pick the map type and which
 * record layers are visible. The MapView gets the fragment's lifecycle calls and saved state, and
 * the map is requested 100 ms after the view is built. onMapReady then parses each record's
 * geojson field into its own layer and wraps it in a holder. It copies the features of visible
 * records into one combined layer, which is the only layer drawn. The change-mode button opens
 * MapTypeSelectionFragment, whose callbacks clear the map and move features between the holders
 * and the combined layer; its dismissal redraws the combined layer and refits the camera.
 */
package com.zenrera.soda.views.modules;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.MapUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.MapTypeSelectionFragment;
import com.zenrera.soda.views.SodaApp;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class MapOverlayModuleFragment extends BaseModuleFragment implements OnMapReadyCallback,
        MapTypeSelectionFragment.MapTypeSelectionChangeListener,
        MapTypeSelectionFragment.MapLayerSelectionChangeListener {

    /**
     * Holds this same fragment so the anonymous click listener can hand it to the dialog as both
     * listener types.
     */
    protected MapOverlayModuleFragment mMapOverlayFragment;
    /**
     * The most recent selection dialog, kept so onResume can attach this fragment to it again as
     * map type listener.
     */
    protected MapTypeSelectionFragment mMapTypeSelectFragment;

    private GoogleMap     mMap;
    private MapView       mMapView;
    /**
     * Map state taken from the saved instance bundle, or null on a fresh start; onMapReady uses it
     * to decide whether to fit the camera.
     */
    private Bundle        mMapState;
    /**
     * The single layer that gets drawn: it holds the features of every visible record, while the
     * per-record layers in the holders are never added to the map themselves.
     */
    private GeoJsonLayer  mOverallGeoJsonLayer;
    /**
     * Ids of records whose default_show field is missing or true; created once, only ever added
     * to, and passed to the selection dialog.
     */
    private HashSet<String>              mDefaultVisibleLayerIds;
    /**
     * One holder per record whose geojson field parsed, in record order; null until onMapReady
     * runs, which the change-mode button uses as its readiness test.
     */
    private ArrayList<GeoJsonLayerHolder> mGeoJsonLayerHolders;

    private static final String KEY_MAP_SAVED_STATE = "mapState";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_overlay_module, container, false);

        mMapView = (MapView) view.findViewById(R.id.map);
        // Load the mapState bundle if exists.
        mMapState = (savedInstanceState == null) ? null : savedInstanceState.getBundle(KEY_MAP_SAVED_STATE);
        // The progress dialog stays up until onMapReady ends with hideProgressDialog.
        showProgressDialog(null, getString(R.string.alert_loading_map_message));
        // MapView must receive onCreate before its other lifecycle calls; the saved bundle, when
        // present, restores its camera and map state.
        mMapView.onCreate(mMapState);
        mMapOverlayFragment = this;

        ImageButton changeModeButton = (ImageButton) view.findViewById(R.id.img_btn_change_mode);
        changeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the map type and layer selection dialog; missing arguments fall back to empty strings.
                String db = getArguments().containsKey("arg_database_name") ? getArguments().getString("arg_database_name") : "";
                String module = getArguments().containsKey("arg_module_id") ? getArguments().getString("arg_module_id") : "";

                // Record id to label in holder order, since a LinkedHashMap keeps insertion order,
                // so the dialog receives layers in record order.
                LinkedHashMap<String, String> geoJsonLayerMap = new LinkedHashMap<>();
                // mGeoJsonLayerHolders is only assigned in onMapReady, so a tap before the map is
                // ready opens no dialog.
                if (mGeoJsonLayerHolders == null) {
                    return;
                }
                for (GeoJsonLayerHolder geoJsonLayerHolder : mGeoJsonLayerHolders) {
                    geoJsonLayerMap.put(geoJsonLayerHolder.mRecordId, geoJsonLayerHolder.mLabel);
                }

                mMapTypeSelectFragment = MapTypeSelectionFragment.newInstance(getString(R.string.map_layers_title), db, module, geoJsonLayerMap, mDefaultVisibleLayerIds);
                // Registers this fragment for both listener interfaces, whose callbacks are
                // implemented further down in this class.
                mMapTypeSelectFragment.setOnMapTypeChangeListener(mMapOverlayFragment);
                mMapTypeSelectFragment.setOnMapLayerChangeListener(mMapOverlayFragment);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                mMapTypeSelectFragment.show(ft, MapTypeSelectionFragment.TAG);
            }
        });

        // Request the map asynchronously after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getMapAsync calls onMapReady on this fragment once the map can be used; posting
                // it means the request is made only after onCreateView has returned.
                mMapView.getMapAsync(MapOverlayModuleFragment.this);
            }
        }, 100);

        // Retrieve the footer view.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle method forwards to the MapView, which the Maps API requires when a
        // MapView is used directly instead of a MapFragment.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // A dialog created earlier in this fragment's life is re-attached to this instance as its
        // map type listener.
        if (mMapTypeSelectFragment != null) {
            mMapTypeSelectFragment.setOnMapTypeChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapState = new Bundle();
        // Map state goes into its own nested bundle under KEY_MAP_SAVED_STATE, which onCreateView
        // reads back before calling mMapView.onCreate.
        mMapView.onSaveInstanceState(mapState);
        outState.putBundle(KEY_MAP_SAVED_STATE, mapState);
    }

    /**
     * Pairs one record's id and label with the layer parsed from its geojson field; the same
     * feature objects are moved into and out of the combined layer, so toggling a layer never
     * reparses JSON.
     */
    private class GeoJsonLayerHolder {
        private String mLabel;
        private String mRecordId;
        private GeoJsonLayer mGeoJsonLayer;

        public GeoJsonLayerHolder(String label, String recordId, GeoJsonLayer geoJsonLayer) {
            mLabel = label;
            mRecordId = recordId;
            mGeoJsonLayer = geoJsonLayer;
        }

        /**
         * Removes all features of this layer from the passed in GeoJsonLayer.
         * @param mainGeoJsonLayer The GeoJsonLayer to remove the features from.
         */
        public void removeLayerFeaturesFromLayer(GeoJsonLayer mainGeoJsonLayer) {
            for (GeoJsonFeature feature : mGeoJsonLayer.getFeatures()) {
                mainGeoJsonLayer.removeFeature(feature);
            }
        }

        /**
         * Adds all features from this layer to the passed in GeoJsonLayer.
         * @param mainGeoJsonLayer The GeoJsonLayer to draw to.
         */
        public void addLayerFeaturesToLayer(GeoJsonLayer mainGeoJsonLayer) {
            for (GeoJsonFeature feature : mGeoJsonLayer.getFeatures()) {
                mainGeoJsonLayer.addFeature(feature);
            }
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mMapView, message);
    }

    @Override
    public void onMapTypeChange() {
        // Apply new map type.
        String mapTypeKey = SodaSharedPreferences.keyWithSuffix("pref_map_type_value", getArguments().getString("arg_module_id"));
        // The preference key is scoped by module id, so each module keeps its own map type; with
        // nothing saved the value is DEFAULT.
        String mapType = SodaSharedPreferences.getInstance().get(SodaApp.get(), mapTypeKey, "DEFAULT");
        if (mMap != null) {
            // Only SATELLITE is matched, and it is shown as hybrid (imagery with roads and
            // labels); any other value, DEFAULT included, gives the normal map.
            if (mapType.equals("SATELLITE")) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Called by the selection dialog, which can only be opened after onMapReady has set mMap,
     * mOverallGeoJsonLayer and mGeoJsonLayerHolders. A null id does nothing; otherwise the drawn
     * layer is taken off the map and the map is cleared, which also drops any markers added by
     * feature clicks.
     */
    @Override
    public void onMapLayerAdd(String layerId) {
        // Add a new layer to the map.
        if (layerId != null) {
            // Handle existing layers.
            mOverallGeoJsonLayer.removeLayerFromMap();

            // Remove all existing layers.
            mMap.clear();

            // Add new layer to map.
            for (GeoJsonLayerHolder geoJsonLayerHolder : mGeoJsonLayerHolders) {
                // The matching holder's features join the combined layer, but nothing is drawn
                // until onMapTypeSelectDialogDismiss calls addLayerToMap.
                if (layerId.equals(geoJsonLayerHolder.mRecordId)) {
                    geoJsonLayerHolder.addLayerFeaturesToLayer(mOverallGeoJsonLayer);
                }
            }
        }
    }

    /**
     * Clears the map the same way as onMapLayerAdd, then takes the matching holder's features out
     * of the combined layer; the redraw again waits for the dialog to close.
     */
    @Override
    public void onMapLayerRemove(String layerId) {
        // Remove a layer from the map.
        mOverallGeoJsonLayer.removeLayerFromMap();

        // Remove all existing layers.
        mMap.clear();

        // Exclude removed layer from map.
        for (GeoJsonLayerHolder geoJsonLayerHolder : mGeoJsonLayerHolders) {
            if (layerId.equals(geoJsonLayerHolder.mRecordId)) {
                geoJsonLayerHolder.removeLayerFeaturesFromLayer(mOverallGeoJsonLayer);
            }
        }
    }

    /**
     * Rebuilds the combined layer from the saved visible-id set: each holder is added when its id
     * is in the set and removed otherwise, so the result matches the preference whatever was shown
     * before.
     */
    @Override
    public void onMapLayersChange() {
        // Update the map layers all at once.
        String moduleId = getArguments().getString("arg_module_id");

        // Handle existing layers.
        mOverallGeoJsonLayer.removeLayerFromMap();

        // Remove all existing layers.
        mMap.clear();

        // Retrieve latest preferences.
        String visibleLayerIdsKey = SodaSharedPreferences.keyWithSuffix("pref_map_visible_layer_ids", moduleId);
        // With no saved set an empty one is used, which removes every holder's features from the
        // combined layer.
        HashSet<String> visibleLayerIds = (HashSet<String>) SodaSharedPreferences.getInstance().get(SodaApp.get(), visibleLayerIdsKey, new HashSet<>());

        // Add layers to map.
        for (GeoJsonLayerHolder geoJsonLayerHolder : mGeoJsonLayerHolders) {
            if (visibleLayerIds.contains(geoJsonLayerHolder.mRecordId)) {
                geoJsonLayerHolder.addLayerFeaturesToLayer(mOverallGeoJsonLayer);
            } else {
                geoJsonLayerHolder.removeLayerFeaturesFromLayer(mOverallGeoJsonLayer);
            }
        }
    }

    /**
     * Redraws the combined layer after the clearing done by the layer callbacks, then fits the
     * camera to it; when MapUtils returns no bounds the camera stays where it is.
     */
    @Override
    public void onMapTypeSelectDialogDismiss() {
        // Apply draw command after the dialog is dismissed.
        mOverallGeoJsonLayer.addLayerToMap();
        LatLngBounds bounds = MapUtils.getLatLngBoundingBox(mOverallGeoJsonLayer);
        if (bounds != null) {
            // Padding 100 keeps 100 pixels between the features' bounding box and each edge of the
            // map view.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
    }

    /**
     * Everything that needs mMap or the layers is built here, and the progress dialog shown in
     * onCreateView is closed at the end.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Perform drawing updates once the map is ready.
        mMap = googleMap;

        // Apply initial map type (hybrid for satellite, otherwise normal).
        String moduleId = getArguments().getString("arg_module_id");
        String mapTypeKey = SodaSharedPreferences.keyWithSuffix("pref_map_type_value", moduleId);
        String mapType = SodaSharedPreferences.getInstance().get(SodaApp.get(), mapTypeKey, "DEFAULT");
        if (mMap != null) {
            // Same mapping as onMapTypeChange: SATELLITE gives hybrid, anything else the normal
            // map.
            if (mapType.equals("SATELLITE")) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            // Setup visibility for current location button.
            mMap.getUiSettings().setMyLocationButtonEnabled(getResources().getBoolean(R.bool.location_monitoring_allowed));
            // Display the current location of the device if allowed.
            try {
                // One resource flag drives both the location button and the location dot; without
                // location permission setMyLocationEnabled throws SecurityException, which is
                // logged while the map still loads.
                mMap.setMyLocationEnabled(getResources().getBoolean(R.bool.location_monitoring_allowed));
            } catch (SecurityException e) {
                Timber.e(e, "Unable to enable current location");
            }

            // Custom info window contents showing the marker's title and snippet.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default window frame and asks getInfoContents for
                    // what goes inside it.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    String title = marker.getTitle();
                    String description = marker.getSnippet();
                    // When a marker has neither title nor snippet, returning null falls back to
                    // the default info contents.
                    if (title != null || description != null) {
                        // Inflate layout into info window.
                        View mapInfoWindowView = getActivity().getLayoutInflater().inflate(R.layout.map_info_window, null);

                        // Set title text.
                        TextView titleTextView = (TextView) mapInfoWindowView.findViewById(R.id.title);
                        titleTextView.setText(title);

                        // Set description text.
                        TextView descriptionTextView = (TextView) mapInfoWindowView.findViewById(R.id.description);
                        descriptionTextView.setText(description);

                        return mapInfoWindowView;
                    }
                    return null;
                }
            });
        }

        // Read in GeoJSON data and keep reference to all layer files.
        List<ModuleRecord> moduleRecords = getModuleRecords();
        // Both are rebuilt on each call, so holders and combined-layer features from an earlier
        // call are discarded.
        mGeoJsonLayerHolders = new ArrayList<>();
        // The combined layer starts from an empty JSON object, so it has no features until visible
        // record features are added below.
        mOverallGeoJsonLayer = new GeoJsonLayer(mMap, new JSONObject());

        // Retrieve preferences to see which layers should get displayed.
        String visibleLayerIdsKey = SodaSharedPreferences.keyWithSuffix("pref_map_visible_layer_ids", moduleId);
        // hasNoSavedLayers is read separately because a saved empty set, where the user hid every
        // layer, must not be treated like having no preference at all.
        HashSet<String> visibleLayerIds = (HashSet<String>) SodaSharedPreferences.getInstance().get(SodaApp.get(), visibleLayerIdsKey, new HashSet<>());
        boolean hasNoSavedLayers = !SodaSharedPreferences.getInstance().contains(SodaApp.get(), visibleLayerIdsKey);

        // Created only once, so ids collected by an earlier onMapReady call stay in the set.
        if (mDefaultVisibleLayerIds == null) {
            mDefaultVisibleLayerIds = new HashSet<>();
        }

        if (moduleRecords != null && moduleRecords.size() > 0) {
            int moduleRecordCount = moduleRecords.size();
            for (int i = 0; i < moduleRecordCount; i++) {
                // Extract GeoJSON layer from module record.
                ModuleRecord moduleRecord = moduleRecords.get(i);
                // Records without a geojson field are skipped and get no holder, so they never
                // appear in the dialog's layer map.
                String geoJsonRaw = moduleRecord.getFieldValue("geojson");
                if (geoJsonRaw != null) {
                    try {
                        // Parse read data into JSONObject.
                        JSONObject geoJsonData = new JSONObject(geoJsonRaw);
                        GeoJsonLayer geoJsonLayer = new GeoJsonLayer(mMap, geoJsonData);
                        // The record id is the key linking the holder, the visible-id preference
                        // and the dialog's layer map.
                        String recordId = moduleRecord.realmGet$_id();

                        // Add item to listing of default visible layer IDs.
                        boolean defaultShow = !moduleRecord.containsFieldValue("default_show") || StringUtils.booleanValue(moduleRecord.getFieldValue("default_show"));
                        if (defaultShow) {
                            mDefaultVisibleLayerIds.add(recordId);
                            // Display map layer by default if no preferences set up yet.
                            if (hasNoSavedLayers) {
                                // Defaults are merged into the visible set only on first use; once
                                // a set is saved, a record not in it stays hidden even if it is
                                // shown by default.
                                visibleLayerIds.add(recordId);
                            }
                        }

                        String label = moduleRecord.getFieldValue("label");
                        // Null or empty labels fall back to a generic default string, so every
                        // holder has a non-empty label.
                        if (TextUtils.isEmpty(label)) {
                            label = getString(R.string.general_default);
                        }

                        // The holder is added whether or not the record is visible, so hidden
                        // records can still be switched on from the dialog.
                        mGeoJsonLayerHolders.add(new GeoJsonLayerHolder(label, recordId, geoJsonLayer));

                        // Set style for each feature.
                        for (GeoJsonFeature feature : geoJsonLayer.getFeatures()) {
                            // Every feature is styled, visible or not, so features later added by
                            // the dialog callbacks already carry their style.
                            MapUtils.applyGeoJsonSimpleStyle(SodaApp.get(), feature);

                            if (visibleLayerIds.contains(recordId)) {
                                // Add feature to full layer.
                                mOverallGeoJsonLayer.addFeature(feature);
                            }
                        }
                        Timber.d("GeoJsonLayer: " + geoJsonLayer.toString());
                    } catch (Throwable e) {
                        Timber.e(e, "Could not parse malformed JSON: \"" + geoJsonRaw + "\"");
                    }
                }
            }

            // Update visible preferences.
            SodaSharedPreferences.getInstance().put(SodaApp.get(), visibleLayerIdsKey, visibleLayerIds);

            // Have marker show when a feature is clicked.
            mOverallGeoJsonLayer.setOnFeatureClickListener(new Layer.OnFeatureClickListener() {
                // A click places a fully transparent, non-draggable marker at the feature's centre
                // and opens its info window, so the window shows the HTML-stripped title and
                // description without a visible pin.
                @Override
                public void onFeatureClick(Feature feature) {
                    // Get relevant data.
                    String mTitle = feature.getProperty("title");
                    String mDescription = feature.getProperty("description");
                    LatLng mLatLng = MapUtils.getCenterOfFeature(feature);

                    // The marker still needs an icon resource even though alpha 0 makes it
                    // invisible.
                    int mResourceId = MapUtils.getInvisibleMarkerIdForFeature(feature);

                    // Handle HTML markup.
                    if (mTitle != null) {
                        mTitle = GeneralUtils.stripHtml(mTitle);
                    }
                    if (mDescription != null) {
                        mDescription = GeneralUtils.stripHtml(mDescription);
                    }

                    // Do not bother to adding marker for items with no useful information.
                    if (mTitle != null || mDescription != null) {
                        // Add marker to map.
                        try {
                            // Decoding the icon bitmap can run out of memory; the error is logged
                            // and reported in a snackbar instead of ending the app.
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(mLatLng)
                                    .title(mTitle)
                                    .snippet(mDescription)
                                    .icon(BitmapDescriptorFactory.fromResource(mResourceId))
                                    .alpha(0.0f)
                                    .draggable(false);
                            mMap.addMarker(markerOptions).showInfoWindow();
                        } catch (OutOfMemoryError e) {
                            displaySnackbar(getString(R.string.error_oom_map_layer));
                            Timber.e(e);
                        }
                    }
                }
            });
        }

        // Draw the GeoJSON layer.
        if (mOverallGeoJsonLayer != null) {
            try {
                // Drawing a large combined layer can exhaust memory; the error is reported and the
                // map stays usable without the layer.
                mOverallGeoJsonLayer.addLayerToMap();
            } catch (OutOfMemoryError e) {
                displaySnackbar(getString(R.string.error_oom_map_layer));
                Timber.e(e);
            }
        }

        // Center map on the GeoJSON layers.
        if (mMapState == null) {
            // The camera is fitted only on a fresh start; with restored map state the camera from
            // the saved bundle is kept.
            LatLngBounds bounds = MapUtils.getLatLngBoundingBox(mOverallGeoJsonLayer);
            if (bounds != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }

        hideProgressDialog();
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
