/*
 * Builds a list of schedule filters for one module and keeps each choice in shared preferences
 * under a key suffixed with that module's id. createItems reads the stored choices and scans the
 * module records for distinct track, room and venue values, then fills mItems with header and
 * filter rows; createVisibleItems keeps only the rows under expanded headers, and
 * FilterListAdapter renders that subset. A tap on a header collapses or expands its section. A tap
 * on a filter row selects one value per preference key, or clears it if it was already selected.
 * Picking a distance filter starts a location-settings check through the GoogleApiClient connected
 * in onStart, then a fine-location permission request; if either is refused, the stored distance
 * filter is cleared and the list is rebuilt from preferences.
 */
package com.zenrera.soda.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.legacy.app.FragmentCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for filter list
 */
public class ScheduleFilterFragment extends BaseModuleFragment {

    /**
     * Request code passed to FragmentCompat.requestPermissions; onRequestPermissionsResult acts
     * only on results carrying this value.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS_FILTER_REQUEST_CODE = 14149;

    /**
     * Distance thresholds in the order they are listed. The stored int is matched against these
     * with equals, and the adapter shows each one as "< value" followed by mi or km.
     */
    private static final Integer DISTANCE_FILTER_1 = 1;
    private static final Integer DISTANCE_FILTER_2 = 2;
    private static final Integer DISTANCE_FILTER_3 = 5;
    private static final Integer DISTANCE_FILTER_4 = 10;
    private static final Integer DISTANCE_FILTER_5 = 25;
    private static final Integer DISTANCE_FILTER_6 = 50;
    private static final Integer DISTANCE_FILTER_7 = 100;
    private static final Integer DISTANCE_FILTER_8 = 200;
    private static final Integer DISTANCE_FILTER_9 = 500;

    /**
     * The RecyclerView's adapter is null until the runnable posted by loadData has run.
     */
    private RecyclerView mRvFilterList;
    /**
     * Every row, including rows hidden under collapsed headers. Single-choice clearing and
     * clear-all walk this list, so hidden rows are reset too.
     */
    private List<ListItem> mItems;
    /**
     * Subset of mItems the adapter shows; adapter positions index this list, not mItems.
     */
    private List<ListItem> mVisibleItems;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Three states: null means not yet known. It is set true or false by the settings check and by
     * onActivityResult, and reset to null in onStop.
     */
    protected Boolean mLocationServicesEnabled = null;

    /**
     * All three arguments are read back later through getArguments. arg_module_id suffixes every
     * preference key, so stored filters are kept separately for each module.
     */
    public static ScheduleFilterFragment newInstance(String title, String dbName, String moduleId) {
        ScheduleFilterFragment fragment = new ScheduleFilterFragment();
        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_database_name", dbName);
        args.putString("arg_module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built with the application context and only once per fragment instance;
        // onStart and onResume connect it, and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(LocationServices.API)
                    .build();
        }

        // In this file the request is only used to describe the location accuracy needed to the
        // settings check: high accuracy with a 6000 ms interval.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(6000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();

        // startResolutionForResult is started from the activity, so this registration lets
        // REQUEST_CODE_LOCATION_SERVICES results reach onActivityResult below.
        mFragmentEventListener.onSetActivityResultListener(this, REQUEST_CODE_LOCATION_SERVICES);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connects only if the client is neither connected nor connecting, so a connect already
        // started in onStart is not repeated.
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        // Forgets the settings state so the next check starts from unknown.
        mLocationServicesEnabled = null;
        super.onStop();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_filter, container, false);
        mRvFilterList = (RecyclerView) rootView.findViewById(R.id.filter_list);
        mRvFilterList.setHasFixedSize(true);
        mRvFilterList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add dividers
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRvFilterList.addItemDecoration(divider);

        // The rows are built later, in a posted runnable, so the list starts out empty.
        loadData();

        // Needed for onCreateOptionsMenu to be called, which adds the clear-all action.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.clear_all, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_all) {
            // Removes all five stored filters for this module, then deselects the rows in memory
            // so the list matches without a rebuild.
            SodaSharedPreferences.getInstance().clear(getActivity(), SodaSharedPreferences.keyWithSuffix(
                    "pref_schedule_past_records_filter_value", getArguments().getString("arg_module_id")));
            SodaSharedPreferences.getInstance().clear(getActivity(), SodaSharedPreferences.keyWithSuffix(
                    "pref_schedule_distance_filter_value", getArguments().getString("arg_module_id")));
            SodaSharedPreferences.getInstance().clear(getActivity(), SodaSharedPreferences.keyWithSuffix(
                    "pref_schedule_track_filter_value", getArguments().getString("arg_module_id")));
            SodaSharedPreferences.getInstance().clear(getActivity(),
                    SodaSharedPreferences.keyWithSuffix("pref_schedule_room_filter_value", getArguments().getString("arg_module_id")));
            SodaSharedPreferences.getInstance().clear(getActivity(),
                    SodaSharedPreferences.keyWithSuffix("pref_schedule_venue_filter_value", getArguments().getString("arg_module_id")));
            // Both types are FilterItems, including distance rows, whose type stays TYPE_FILTER;
            // only headers are skipped. Because the loop walks mItems, collapsed rows are reset
            // too.
            for (ListItem listItem: mItems) {
                if (listItem.getType() == ListItem.TYPE_FILTER || listItem.getType() == ListItem.TYPE_BOOL)
                    ((FilterItem)listItem).setSelected(false);
            }
            ((FilterListAdapter) (mRvFilterList.getAdapter())).notifyDataSetChanged();
        }

        // Returns the superclass result even when clear-all was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // The loading dialog appears only when the record count is above the configured minimum;
        // hideDialog still runs in every case.
        if (this.getModuleRecords().size() > getResources().getInteger(R.integer.distractor_min_record_count)) {
            showDialog(getString(R.string.alert_loading_title), getString(R.string.alert_loading_message, getArguments().getString("arg_title", "")));
        }
        // The build runs on the current thread's looper 100 ms later, so a dialog shown above can
        // be drawn first. createItems, loadAdapter and hideDialog then run in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createItems();
                loadAdapter();
                hideDialog();
            }
        }, 100);
    }

    private void createItems() {
        // Reads the stored choices; the past-records toggle defaults to false, and the string
        // filters default to null, meaning nothing is selected.
        boolean pastRecordsFilter = SodaSharedPreferences.getInstance().get(getActivity(),
                SodaSharedPreferences.keyWithSuffix("pref_schedule_past_records_filter_value",
                        getArguments().getString("arg_module_id")), false);
        Integer distanceFilter = SodaSharedPreferences.getInstance().get(getActivity(),
                SodaSharedPreferences.keyWithSuffix("pref_schedule_distance_filter_value",
                        getArguments().getString("arg_module_id")), 0);
        // 0 is the "nothing stored" default and is not one of the offered distances; null makes
        // the check below skip every distance row.
        if (distanceFilter == 0)
            distanceFilter = null;
        String trackFilter = SodaSharedPreferences.getInstance().get(getActivity(), SodaSharedPreferences.keyWithSuffix("pref_schedule_track_filter_value", getArguments().getString("arg_module_id")), (String) null);
        String roomFilter = SodaSharedPreferences.getInstance().get(getActivity(), SodaSharedPreferences.keyWithSuffix("pref_schedule_room_filter_value", getArguments().getString("arg_module_id")), (String) null);
        String venueFilter = SodaSharedPreferences.getInstance().get(getActivity(), SodaSharedPreferences.keyWithSuffix("pref_schedule_venue_filter_value", getArguments().getString("arg_module_id")), (String) null);


        List<String> tracks = new ArrayList<>();
        List<String> rooms = new ArrayList<>();
        List<String> venues = new ArrayList<>();


        // Collects distinct, non-empty values in the order records first show them. Empty or null
        // fields add nothing, and a section with no values gets no header.
        for (ModuleRecord record : getModuleRecords()) {
            String track = record.getFieldValue("track");
            if (!TextUtils.isEmpty(track) && !tracks.contains(track))
                tracks.add(track);
            String room = record.getFieldValue("room");
            if (!TextUtils.isEmpty(room) && !rooms.contains(room))
                rooms.add(room);
            String venue = record.getFieldValue("venue");
            if (!TextUtils.isEmpty(venue) && !venues.contains(venue))
                venues.add(venue);
        }

        // Row order: the past-records toggle, the distance section when allowed, then the track,
        // room and venue sections, each only when it has values.
        mItems = new ArrayList<>();
        // The filter value of this row is its label, but the click handler stores true for it
        // rather than the label.
        FilterItem pastRecordFilter = new FilterItem("pref_schedule_past_records_filter_value", getString(R.string.filter_past_events_label));
        pastRecordFilter.setType(ListItem.TYPE_BOOL);
        pastRecordFilter.setSelected(pastRecordsFilter);
        mItems.add(pastRecordFilter);
        String trackHeader = null;
        String roomHeader = null;
        String venueHeader = null;
        // Section titles come from the module field whose key matches. If no field matches, the
        // title stays null and the header is created with a null title.
        for (ModuleField field: DataManager.getInstance().getModuleFields(getArguments().getString("arg_module_id"))) {
            if (field.realmGet$key().equals("track"))
                trackHeader = field.realmGet$value();
            else if (field.realmGet$key().equals("room"))
                roomHeader = field.realmGet$value();
            else if (field.realmGet$key().equals("venue"))
                venueHeader = field.realmGet$value();
        }

        // Distance rows exist only when the location_monitoring_allowed resource is true;
        // checkLocationSettings and requestLocationLinkPermission check the same flag.
        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            mItems.add(new HeaderItem(getString(R.string.filter_distance_label)));
            List<Integer> distanceFilters = new ArrayList<>();
            distanceFilters.add(DISTANCE_FILTER_1);
            distanceFilters.add(DISTANCE_FILTER_2);
            distanceFilters.add(DISTANCE_FILTER_3);
            distanceFilters.add(DISTANCE_FILTER_4);
            distanceFilters.add(DISTANCE_FILTER_5);
            distanceFilters.add(DISTANCE_FILTER_6);
            distanceFilters.add(DISTANCE_FILTER_7);
            distanceFilters.add(DISTANCE_FILTER_8);
            distanceFilters.add(DISTANCE_FILTER_9);
            for (Integer filterValue: distanceFilters) {
                DistanceFilterItem item = new DistanceFilterItem("pref_schedule_distance_filter_value", filterValue);
                // For example, a stored 25 marks only the row shown as "< 25 km" or "< 25 mi" as
                // selected.
                if (distanceFilter != null && distanceFilter.equals(filterValue))
                    item.setSelected(true);
                mItems.add(item);
            }
        }


        if (tracks.size() > 0) {
            mItems.add(new HeaderItem(trackHeader));

            for (String track: tracks) {
                FilterItem item = new FilterItem("pref_schedule_track_filter_value", track);
                // Values are distinct and matched exactly, so at most one row per section starts
                // selected.
                if (!TextUtils.isEmpty(trackFilter) && trackFilter.equals(track))
                    item.setSelected(true);
                mItems.add(item);
            }
        }

        if (rooms.size() > 0) {
            mItems.add(new HeaderItem(roomHeader));

            for (String room: rooms) {
                FilterItem item = new FilterItem("pref_schedule_room_filter_value", room);
                if (!TextUtils.isEmpty(roomFilter) && roomFilter.equals(room))
                    item.setSelected(true);
                mItems.add(item);
            }
        }

        if (venues.size() > 0) {
            mItems.add(new HeaderItem(venueHeader));

            for (String venue: venues) {
                FilterItem item = new FilterItem("pref_schedule_venue_filter_value", venue);
                if (!TextUtils.isEmpty(venueFilter) && venueFilter.equals(venue))
                    item.setSelected(true);
                mItems.add(item);
            }
        }
    }

    /**
     * Headers are always visible; each header's expanded flag controls the filter rows that follow
     * it, up to the next header. expanded starts true, so the past-records row, which comes before
     * any header, is always shown.
     */
    private void createVisibleItems() {
        mVisibleItems = new ArrayList<>();
        boolean expanded = true;
        for (ListItem item: mItems) {
            if (item instanceof HeaderItem) {
                expanded = ((HeaderItem) item).getExpanded();
                mVisibleItems.add(item);
            } else if (item instanceof  FilterItem) {
                if (expanded)
                    mVisibleItems.add(item);
            }
        }
    }

    /**
     * A new adapter is created on every load, so scroll position and bound views are reset; later
     * header toggles reuse the adapter through setItems.
     */
    private void loadAdapter() {
        createVisibleItems();
        FilterListAdapter adapter = new FilterListAdapter(getActivity(), mVisibleItems, mOnClickListener);
        mRvFilterList.setAdapter(adapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A view that is no longer bound gives a negative position, and the tap is ignored.
            int position = mRvFilterList.getChildAdapterPosition(view);
            if (position >= 0) {
                FilterListAdapter adapter = (FilterListAdapter) mRvFilterList.getAdapter();
                ListItem item = adapter.getListItem(position);
                if (item instanceof FilterItem) {
                    FilterItem filterItem = (FilterItem) item;
                    // Tapping a selected row deselects it and removes its preference, so that key
                    // has no value stored.
                    if (filterItem.getSelected()) {
                        filterItem.setSelected(false);
                        String key = SodaSharedPreferences.keyWithSuffix(filterItem.getPreferenceFilterKey(),
                                getArguments().getString("arg_module_id"));
                        SodaSharedPreferences.getInstance().clear(getActivity(), key);
                    } else {
                        // Enforces one choice per key by deselecting every row that shares the
                        // key, including hidden rows. The past-records row has its own key, so
                        // tapping it simply toggles it.
                        for (ListItem otherItem: mItems) {
                            if (otherItem instanceof FilterItem) {
                                FilterItem otherFilterItem = (FilterItem) otherItem;
                                if (otherFilterItem.getPreferenceFilterKey().equals(filterItem.getPreferenceFilterKey()))
                                    otherFilterItem.setSelected(false);
                            }
                        }
                        filterItem.setSelected(true);
                        String key = SodaSharedPreferences.keyWithSuffix(filterItem.getPreferenceFilterKey(),
                                getArguments().getString("arg_module_id"));
                        // The value is stored in the form createItems reads it back: an int for
                        // distance, true for the boolean row, and the display string for track,
                        // room and venue.
                        if (filterItem instanceof DistanceFilterItem) {
                            SodaSharedPreferences.getInstance().put(getActivity(), key, ((DistanceFilterItem) filterItem).getDistanceFilterValue().intValue());
                            // Check for location services permission
                            checkLocationSettings();
                        } else if (filterItem.getType() == ListItem.TYPE_BOOL) {
                            SodaSharedPreferences.getInstance().put(getActivity(), key, true);
                        } else {
                            SodaSharedPreferences.getInstance().put(getActivity(), key, filterItem.getFilterValue());
                        }

                    }
                    // Rebinds the whole list because several rows can change selection at once.
                    adapter.notifyDataSetChanged();
                } else if (item instanceof  HeaderItem) {
                    HeaderItem headerItem = (HeaderItem) item;
                    // Flips the header and rebuilds the visible subset. For example, collapsing a
                    // track header with three tracks removes those three rows from mVisibleItems,
                    // while their selection state stays in mItems.
                    headerItem.setExpanded(!headerItem.getExpanded());
                    createVisibleItems();
                    adapter.setItems(mVisibleItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Runs only when location monitoring is allowed. The result arrives asynchronously in the
     * callback, which may start a system dialog or a permission request.
     */
    protected void checkLocationSettings() {
        // Check location services permission
        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                    builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    locationSettingsResult.getLocationSettingsStates();
                    // SUCCESS leads to the permission step; RESOLUTION_REQUIRED starts the system
                    // dialog, whose outcome arrives in onActivityResult;
                    // SETTINGS_CHANGE_UNAVAILABLE only records false and leaves the stored
                    // distance filter as it is. Other codes change nothing.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize location requests here.
                            mLocationServicesEnabled = true;
                            // The permission request is made only when checkLocationLinkPermission
                            // returns false.
                            if (!checkLocationLinkPermission())
                                requestLocationLinkPermission();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                            try {
                                mLocationServicesEnabled = false;
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult().
                                status.startResolutionForResult(getActivity(), REQUEST_CODE_LOCATION_SERVICES);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
                            mLocationServicesEnabled = false;
                            break;
                    }
                    return;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Later steps use getActivity, getString and getArguments, so the method returns at once
        // when the fragment is not attached.
        if (!isAdded()) return;

        if (requestCode == REQUEST_CODE_LOCATION_SERVICES) {
            switch (resultCode) {
                // Accepting the dialog takes the same path as a SUCCESS status: mark location
                // enabled, then request permission if it is missing.
                case Activity.RESULT_OK:
                    // reset the status of mLocationServicesEnabled
                    mLocationServicesEnabled = true;
                    // Check the link permission
                    if (!checkLocationLinkPermission())
                        requestLocationLinkPermission();
                    break;
                // Declining reverts the distance choice: it shows a message, removes the stored
                // value and rebuilds the list.
                case Activity.RESULT_CANCELED:
                    mLocationServicesEnabled = false;
                    displaySnackbar(getString(R.string.schedule_list_location_services_denied_filter_msg));
                    SodaSharedPreferences.getInstance().clear(getActivity(), SodaSharedPreferences.keyWithSuffix(
                            "pref_schedule_distance_filter_value", getArguments().getString("arg_module_id")));
                    // loadData rebuilds every row from preferences, so the distance row shows
                    // unselected and every section is expanded again, because new headers start
                    // expanded.
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }




    /**
     * Asks only for fine location and uses this file's request code, so the result is handled by
     * onRequestPermissionsResult below.
     */
    @Override
    protected void requestLocationLinkPermission() {
        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            String[] locationPermissions = {
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            FragmentCompat.requestPermissions(this, locationPermissions, REQUEST_LOCATION_PERMISSIONS_FILTER_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!isAdded()) return;

        if (requestCode == REQUEST_LOCATION_PERMISSIONS_FILTER_REQUEST_CODE) {
            // Received permission result for location link permissions.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                displaySnackbar(getString(R.string.schedule_list_location_permission_denied_filter_msg));
                SodaSharedPreferences.getInstance().clear(getActivity(), SodaSharedPreferences.keyWithSuffix(
                        "pref_schedule_distance_filter_value", getArguments().getString("arg_module_id")));
                loadData();
            }
        }
    }

    @Override
    public void displaySnackbar(String msg) {
        // Anchors the snackbar to the filter list.
        displaySnackbar(mRvFilterList, msg);
    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * getType drives getItemViewType, so each value also selects which row layout the adapter
     * inflates.
     */
    private abstract class ListItem {

        protected static final int TYPE_HEADER = 0;
        protected static final int TYPE_FILTER = 1;
        protected static final int TYPE_BOOL = 2;

        public abstract int getType();
    }

    /**
     * Starts expanded; mExpanded is changed only by a tap on the header and is read by
     * createVisibleItems and by the arrow rotation.
     */
    private class HeaderItem extends ListItem {
        private String mTitle;
        private boolean mExpanded;

        private HeaderItem(String title) {
            mTitle = title;
            mExpanded = true;
        }

        public String getTitle() {
            return mTitle;
        }

        private boolean getExpanded() {
            return mExpanded;
        }

        private void setExpanded(boolean expanded) {
            mExpanded = expanded;
        }

        @Override
        public int getType() {
            return ListItem.TYPE_HEADER;
        }
    }

    /**
     * Rows with the same preference key form one single-choice group. The type defaults to
     * TYPE_FILTER and is set to TYPE_BOOL only for the past-records toggle.
     */
    private class FilterItem extends ListItem {
        protected String mPreferenceFilterKey;
        private String mFilterValue;
        protected boolean mSelected;
        private int mType;

        private FilterItem(String preferenceFilterKey, String filterValue) {
            mPreferenceFilterKey = preferenceFilterKey;
            mFilterValue = filterValue;
            mSelected = false;
            mType = ListItem.TYPE_FILTER;
        }

        private String getPreferenceFilterKey() {
            return mPreferenceFilterKey;
        }

        private String getFilterValue() {
            return mFilterValue;
        }

        public boolean getSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            mSelected = selected;
        }

        public void setType(int type) {
            mType = type;
        }

        @Override
        public int getType() {
            return mType;
        }
    }

    /**
     * Passes null as the filter value; the adapter formats the label from the distance instead,
     * and the click handler stores the distance as an int.
     */
    private class DistanceFilterItem extends FilterItem {
        private Integer mDistanceFilterValue;

        private DistanceFilterItem(String preferenceFilterKey, Integer distanceFilterValue) {
            super(preferenceFilterKey, null);
            mDistanceFilterValue = distanceFilterValue;
        }

        private Integer getDistanceFilterValue() {
            return mDistanceFilterValue;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; clicks go back through the listener it is
     * given. setItems replaces the list reference and needs a following notifyDataSetChanged call.
     */
    private static class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItem> mItems;
        private Context mContext;
        private View.OnClickListener mClickListener;

        FilterListAdapter(Context context, List<ListItem> items, View.OnClickListener listener) {
            mItems = items;
            mContext = context;
            mClickListener = listener;
        }

        public void setItems(List<ListItem> items) {
            mItems = items;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Headers get their own layout; TYPE_FILTER and TYPE_BOOL rows share the filter
            // layout. The listener is set on each row's root view, the view that
            // getChildAdapterPosition receives in onClick.
            if (viewType == ListItem.TYPE_HEADER) {
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_header, parent, false);
                headerView.setOnClickListener(mClickListener);
                return new HeaderViewHolder(headerView);
            }
            View filterView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent, false);
            filterView.setOnClickListener(mClickListener);
            return new FilterViewHolder(filterView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == ListItem.TYPE_HEADER) {
                HeaderItem item = (HeaderItem) mItems.get(position);
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.title.setText(item.getTitle());
                viewHolder.expanded.setVisibility(View.VISIBLE);
                // The arrow points down at 0 degrees when expanded and is turned -90 degrees when
                // collapsed.
                viewHolder.expanded.setRotation(item.getExpanded() ? 0 : -90);
            } else {
                FilterItem item = (FilterItem) mItems.get(position);
                FilterViewHolder viewHolder = (FilterViewHolder) holder;
                if (item instanceof  DistanceFilterItem) {
                    // For example, a value of 10 gives "< 10 mi" when GeneralUtils.useMiles is
                    // true, otherwise "< 10 km".
                    String units = GeneralUtils.useMiles(mContext) ? " mi": " km";
                    viewHolder.filterName.setText("< " + ((DistanceFilterItem) item).getDistanceFilterValue() + units);
                } else {
                    viewHolder.filterName.setText(item.getFilterValue());
                }
                // INVISIBLE rather than GONE keeps the checkmark's space, so row text does not
                // shift when selection changes.
                viewHolder.selectedView.setVisibility(item.getSelected() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        private ListItem getListItem(int position) {
            return mItems.get(position);
        }

        private static class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView expanded;

            private HeaderViewHolder(View root) {
                super(root);
                title = (TextView) root.findViewById(R.id.text);
                expanded = (ImageView) root.findViewById(R.id.iv_expand);
            }
        }

        private static class FilterViewHolder extends RecyclerView.ViewHolder {
            TextView filterName;
            ImageView selectedView;

            private FilterViewHolder(View root) {
                super(root);
                filterName = (TextView) root.findViewById(R.id.tv_filter_name);
                selectedView = (ImageView) root.findViewById(R.id.iv_selected);
            }
        }
    }
}
