/*
 * Shows a module's schedule records as a date-grouped, searchable list, with optional filters for
 * past events, track, room, venue and distance from the device. loadFilterView reads the
 * per-module filter choices from shared preferences and writes a summary into the filter header.
 * loadData then calls loadAdapter after a short delay, which runs getFilteredModuleRecords, groups
 * the remaining records by start day in a TreeMap, sorts each day by start and end time and
 * interleaves header rows with event rows. The adapter keeps the full row list plus a
 * search-narrowed copy driven by the SearchView. Location callbacks restart monitoring, rebuild
 * the list, or drop the distance filter when permission or services are refused.
 */
package com.zenrera.soda.views.modules;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.ScheduleFilterFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * Relies on state held by BaseLocationModuleFragment (mLastLocation, mLocationServicesEnabled,
 * mAllLocationFiltered, mTitle, mFooterView) and overrides its location callbacks to keep the list
 * in step with the device position.
 */
public class ScheduleListModuleFragment extends BaseLocationModuleFragment {

    /**
     * Bundle key under which a non-empty search query survives recreation; it is read back in
     * onCreateView and replayed in onCreateOptionsMenu.
     */
    private static final String ARG_SAVED_SEARCH = "arg_saved_search";

    /**
     * Bundle key for the last known location, restored into the inherited mLastLocation so
     * distance filtering can work before a fresh fix arrives.
     */
    private static final String PARAM_CURRENT_LOCATION = "current_location";

    private RecyclerView mScheduleList;
    private TextView mStatusView;
    private TextView mFilterView;

    /**
     * Parsed start and end date-times per record, rebuilt on every loadAdapter call and read by
     * the sort comparator; a record whose date fails to parse has no entry, which the comparator
     * treats as null.
     */
    Map<ModuleRecord, Date> mStartDates;
    Map<ModuleRecord, Date> mEndDates;

    /**
     * Location that the last distance-filtered pass measured from; onLocationUpdate compares new
     * fixes against it to decide whether the list must be refiltered.
     */
    private Location mLocationUsed;

    /**
     * Current filter choices loaded from preferences; null for any of the object fields, and false
     * for the past flag, means that filter is not applied.
     */
    private boolean mShowPastRecordsFilterValue = false;
    private Integer mSelectedDistanceFilterValue = null;
    private String mSelectedTrackFilterValue = null;
    private String mSelectedRoomFilterValue = null;
    private String mSelectedVenueFilterValue = null;

    private SearchView mSearchView;
    private String mSavedSearch;

    /**
     * Set when the user taps the location menu action, so locationServicesRequired reports true
     * even without permission or a distance filter; each permission or services callback resets
     * it.
     */
    private boolean mLocationActionStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Restore before anything that reads mLastLocation or mSavedSearch, because the load below
        // may filter by distance at once.
        if (savedInstanceState != null) {
            mLastLocation = savedInstanceState.getParcelable(PARAM_CURRENT_LOCATION);
            mSavedSearch = savedInstanceState.getString(ARG_SAVED_SEARCH);
        }

        View view = inflater.inflate(R.layout.fragment_schedule_list_module, container, false);

        mScheduleList = (RecyclerView) view.findViewById(R.id.schedule_list);
        // use a linear layout manager
        mScheduleList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mScheduleList.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                layoutManager.getOrientation());
        mScheduleList.addItemDecoration(dividerItemDecoration);

        mStatusView = (TextView) view.findViewById(R.id.tv_status);

        mFilterView = (TextView) view.findViewById(R.id.tv_filter);
        loadFilterView();
        mFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen is opened with the same database and module id this fragment
                // was created with, so it reads and writes the same per-module preference keys
                // that loadFilterView uses.
                Bundle args = getArguments();
                mFragmentEventListener.onNewFragment(ScheduleFilterFragment.newInstance(
                        getString(R.string.filter_list_title),
                        args.getString("arg_database_name"),
                        args.getString("arg_module_id")), null, true);
            }
        });

        // Three start paths: without location support the list loads at once; with services
        // already known to be on, monitoring starts and the list loads; otherwise the settings
        // check runs and the later enabled or not-enabled callback triggers loadData.
        if (!getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            loadData();
        } else if (mLocationServicesEnabled != null && mLocationServicesEnabled) {
            startLocationMonitoring();
            loadData();
        } else {
            checkLocationSettings(false);
        }

        // The footer is hidden on this screen whenever the layout provides one.
        mFooterView = (ImageView) view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(PARAM_CURRENT_LOCATION, mLastLocation);

        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            outState.putString(ARG_SAVED_SEARCH, mSearchView.getQuery().toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The location action is offered only while location is allowed for the app but not yet
        // usable, that is when permission is missing or services are off or still unknown (null).
        if (getResources().getBoolean(R.bool.location_monitoring_allowed) &&
                (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        mLocationServicesEnabled == null ||
                        !mLocationServicesEnabled)) {
            inflater.inflate(R.menu.location, menu);
            setMenuItemIcon(menu.findItem(R.id.action_location), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_location));
        }

        inflater.inflate(R.menu.search, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        setMenuItemIcon(menu.findItem(R.id.action_search), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_search));

        // Stored in a field because loadAdapter, onSaveInstanceState and the location callbacks
        // reapply the current query after rebuilding or refreshing rows.
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint(getString(R.string.search_query_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // The adapter may not exist yet, since loadAdapter runs on a delayed post; a query
                // typed earlier is applied later by loadAdapter itself.
                if (mScheduleList.getAdapter() != null) {
                    ((ScheduleListAdapter) mScheduleList.getAdapter()).filter(query);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtering runs on every keystroke, not only on submit, so the list narrows live;
                // returning false leaves the SearchView's default handling in place.
                if (mScheduleList.getAdapter() != null) {
                    ((ScheduleListAdapter) mScheduleList.getAdapter()).filter(newText);
                }
                return false;
            }
        });

        // Replays a query saved across recreation: expanding the item shows the field, submitting
        // runs the filter, and clearing focus keeps the keyboard from opening.
        if (!TextUtils.isEmpty(mSavedSearch)) {
            item.expandActionView();
            mSearchView.setQuery(mSavedSearch, true);
            mSearchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_location) {
            // Flag the tap so that locationServicesRequired answers true while the permission or
            // settings flow started below is pending.
            mLocationActionStarted = true;

            if (mLocationServicesEnabled != null && mLocationServicesEnabled) {
                startLocationMonitoring();
            } else {
                checkLocationSettings(true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads every filter choice from shared preferences with keys suffixed by the module id, so
     * each schedule module keeps its own filters, then writes a comma-joined summary into the
     * filter header. For example, a stored distance of 5 with miles in use and a track of
     * "Keynote" gives "<distance label>: < 5 mi, <track label>: Keynote".
     */
    private void loadFilterView() {
        mShowPastRecordsFilterValue = SodaSharedPreferences.getInstance().get(
                getActivity(),
                SodaSharedPreferences.keyWithSuffix(
                        "pref_schedule_past_records_filter_value",
                        getArguments().getString("arg_module_id")),
                false);

        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            mSelectedDistanceFilterValue = SodaSharedPreferences.getInstance().get(
                    getActivity(),
                    SodaSharedPreferences.keyWithSuffix(
                            "pref_schedule_distance_filter_value",
                            getArguments().getString("arg_module_id")),
                    0);
            // A stored distance of 0 is the "no distance filter" value, so it is turned into null,
            // which every later check treats as inactive.
            if (mSelectedDistanceFilterValue == 0) {
                mSelectedDistanceFilterValue = null;
            }
        } else {
            // When location use is disabled for the app, any stored distance is ignored so the
            // filter can never hide records.
            mSelectedDistanceFilterValue = null;
        }
        mSelectedTrackFilterValue = null;
        mSelectedTrackFilterValue = SodaSharedPreferences.getInstance().get(
                getActivity(),
                SodaSharedPreferences.keyWithSuffix(
                        "pref_schedule_track_filter_value",
                        getArguments().getString("arg_module_id")),
                mSelectedTrackFilterValue);

        mSelectedRoomFilterValue = null;
        mSelectedRoomFilterValue = SodaSharedPreferences.getInstance().get(
                getActivity(),
                SodaSharedPreferences.keyWithSuffix(
                        "pref_schedule_room_filter_value",
                        getArguments().getString("arg_module_id")),
                mSelectedRoomFilterValue);

        mSelectedVenueFilterValue = null;
        mSelectedVenueFilterValue = SodaSharedPreferences.getInstance().get(
                getActivity(),
                SodaSharedPreferences.keyWithSuffix(
                        "pref_schedule_venue_filter_value",
                        getArguments().getString("arg_module_id")),
                mSelectedVenueFilterValue);

        List<ModuleField> moduleFields = DataManager.getInstance().getModuleFields(getArguments().getString("arg_module_id"));

        List<String> filterItems = new ArrayList<>();

        if (mSelectedDistanceFilterValue != null) {
            filterItems.add(getString(R.string.filter_distance_label) +
                    ": < " + mSelectedDistanceFilterValue + (GeneralUtils.useMiles(getActivity()) ? " mi" : " km"));
        }

        // Label text comes from the module's field definitions (their display value for the keys
        // track, room and venue), so a filter is summarised only if the module defines that field.
        for (ModuleField field: moduleFields) {
            if (field.realmGet$key().equals("track")) {
                if (mSelectedTrackFilterValue != null) {
                    filterItems.add(field.realmGet$value() + ": " + mSelectedTrackFilterValue);
                }
            }
            if (field.realmGet$key().equals("room")) {
                if (mSelectedRoomFilterValue != null) {
                    filterItems.add(field.realmGet$value() + ": " + mSelectedRoomFilterValue);
                }
            }
            if (field.realmGet$key().equals("venue")) {
                if (mSelectedVenueFilterValue != null) {
                    filterItems.add(field.realmGet$value() + ": " + mSelectedVenueFilterValue);
                }
            }
        }

        // With no active filter the header shows a fixed "no filter" label instead of an empty
        // string.
        if (filterItems.size() > 0) {
            mFilterView.setText(TextUtils.join(", ", filterItems));
        } else {
            mFilterView.setText(getString(R.string.no_filter_header_label));
        }
    }

    private void loadData() {

        // The loading dialog is shown only when the record count exceeds the configured threshold;
        // hideDialog is called after loadAdapter in either case.
        if (getModuleRecords().size() >
                getResources().getInteger(R.integer.distractor_min_record_count_schedule)) {
            showDialog(getString(R.string.alert_loading_title),
                    getString(R.string.alert_loading_message, getArguments().getString("arg_title", "")));
        }

        // delay loading adapter so that dialog gets displayed by the time we do the
        // filtering on the main thread
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                loadAdapter();
                hideDialog();
            }
        }, 100);
    }

    /**
     * Rebuilds the whole row list from scratch: filters records, chooses between the list and a
     * status message, groups records by start day, sorts within each day, emits header and event
     * rows, installs a new adapter and reapplies any active search.
     */
    private void loadAdapter() {

        List<ListItem> items = new ArrayList<>();

        Timber.d("Loading Adapter: Filtering records: " + getModuleRecords().size());
        List<ModuleRecord> records = getFilteredModuleRecords();
        // The status message follows a fixed priority: no records at all, then everything removed
        // by the inherited location restriction (mAllLocationFiltered), then everything removed by
        // this screen's filters.
        if (getModuleRecords().size() != 0 && !mAllLocationFiltered && records.size() != 0) {
            mScheduleList.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.INVISIBLE);
        } else {
            mScheduleList.setVisibility(View.INVISIBLE);
            mStatusView.setVisibility(View.VISIBLE);

            if (getModuleRecords().size() == 0) {
                mStatusView.setText(getString(R.string.schedule_list_no_entries_message, mTitle));
            } else if (mAllLocationFiltered) {
                mStatusView.setText(getString(R.string.schedule_list_no_entries_location_message, mTitle));
            } else if (records.size() == 0) {
                mStatusView.setText(getString(R.string.schedule_list_no_entries_filter_message));
            }
        }

        // A TreeMap keyed by day so that iterating its keys below yields the days in ascending
        // order without a separate sort.
        Map<Date, List<ModuleRecord>> dateToEvents = new TreeMap<>();
        mStartDates = new HashMap<>();
        mEndDates = new HashMap<>();

        Timber.d("Loading Adapter: Creating Data map, record count: " + records.size());
        for (ModuleRecord event :  records) {

            // Full date-times are kept for ordering within a day, while the grouping key below is
            // the start parsed with sDateFormat, so events of the same day share one key.
            Date startDate = DateUtils.parseDate(DateUtils.sDateTimeFormat, event.getFieldValue("startdate"));
            if (startDate != null) {
                mStartDates.put(event, startDate);
            }
            Date endDate = DateUtils.parseDate(DateUtils.sDateTimeFormat, event.getFieldValue("enddate"));
            if (endDate != null) {
                mEndDates.put(event, endDate);
            }

            // A record whose start date is missing or fails to parse with sDateFormat lands in one
            // of the catch blocks and is left out of the list entirely, although it still counted
            // as a filtered record above.
            try {
                Date date = DateUtils.sDateFormat.parse(event.getFieldValue("startdate"));
                List<ModuleRecord> eventsForDate = dateToEvents.get(date);
                if (eventsForDate == null) {
                    eventsForDate = new ArrayList<>();
                }
                eventsForDate.add(event);
                dateToEvents.put(date, eventsForDate);
            } catch (NullPointerException e) {
                Timber.e(e, "Error sorting schedule events list by date");
            } catch (ParseException e) {
                Timber.e(e, "Error parsing date of schedule event");
            }
        }

        Timber.d("Loading Adapter: Sorting date events");
        Set<Date> sortedDates = dateToEvents.keySet();
        for (Date date : sortedDates) {
            Timber.d("Loading Adapter: Sorting events for date: " + date.toString());

            List<ModuleRecord> events = dateToEvents.get(date);

            // Orders one day's events by start date-time, then by end date-time on a tie; a
            // missing start sorts before any known start and a missing end before any known end.
            // For example, two 09:00 talks ending at 10:00 and 09:30 come out as the 09:30 one
            // first.
            Collections.sort(events, new Comparator<ModuleRecord>() {
                @Override
                public int compare(ModuleRecord lhs, ModuleRecord rhs) {
                    Date leftDate1 = mStartDates.get(lhs);
                    Date rightDate1 = mStartDates.get(rhs);
                    Date leftDate2 = mEndDates.get(lhs);
                    Date rightDate2 = mEndDates.get(rhs);

                    if (leftDate1 == null && rightDate1 == null) {
                        return 0;
                    } else if (leftDate1 == null) {
                        return -1;
                    } else if (rightDate1 == null) {
                        return 1;
                    } else {
                        int result = leftDate1.compareTo(rightDate1);
                        if (result == 0) {
                            if (leftDate2 == null && rightDate2 == null) {
                                return 0;
                            } else if (leftDate2 == null) {
                                return -1;
                            } else if (rightDate2 == null) {
                                return 1;
                            } else {
                                return leftDate2.compareTo(rightDate2);
                            }
                        }
                        return result;
                    }
                }
            });

            Timber.d("Loading Adapter: Creating items for date: " + date.toString());
            // Within a day a new header is added whenever the pair of day and end date differs,
            // per DateUtils.isSameDate, from the pair behind the previous header. Events that end
            // on another day therefore get their own header, which the adapter shows as a
            // start–end range.
            Date previousStartDate = null;
            Date previousEndDate = null;
            for (ModuleRecord event : events) {
                // The end date is parsed with the same format as the grouping key, so the header
                // pair compares days rather than times.
                Date endDate = DateUtils.parseDate(DateUtils.sDateFormat, event.getFieldValue("enddate"));

                boolean sameDate = false;
                if (DateUtils.isSameDate(date, previousStartDate) && DateUtils.isSameDate(endDate, previousEndDate)) {
                    sameDate = true;
                }

                if (!sameDate) {
                    HeaderItem header = new HeaderItem(date, endDate);
                    items.add(header);
                    previousStartDate = date;
                    previousEndDate = endDate;
                }

                EventItem eventItem = new EventItem(event);
                items.add(eventItem);
            }
        }

        Timber.d("Loading Adapter: Creating adapter");
        // A new adapter is built on every load, so any search text must be applied to it again
        // just below.
        ScheduleListAdapter adapter = new ScheduleListAdapter(getActivity(), items, mOnClickListener);
        mScheduleList.setAdapter(adapter);

        Timber.d("Loading Adapter: Filtering");
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            adapter.filter(mSearchView.getQuery().toString());
        }

        Timber.d("Loading Adapter: Done");

    }

    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // isAdded guards against updates that arrive after the fragment has left its activity,
        // where getResources and getArguments in loadData would not be usable.
        if (isAdded()) {
            loadData();
        }
    }

    @Override
    public void displaySnackbar(String message) {
        displaySnackbar(mScheduleList, message);
    }

    @Override
    protected boolean locationServicesRequired() {

        // Location is wanted only if the app allows it and one of these holds: permission is
        // already granted, a distance filter is active, or the user has just tapped the location
        // action.
        return getResources().getBoolean(R.bool.location_monitoring_allowed) &&
                (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        mSelectedDistanceFilterValue != null ||
                        mLocationActionStarted);
    }

    @Override
    protected void onLocationUpdate() {
        super.onLocationUpdate();

        // With a distance filter the record set depends on position, so it is refiltered the first
        // time a location is available and afterwards only once the device has moved at least the
        // configured recalculation distance from mLocationUsed.
        if (mSelectedDistanceFilterValue != null) {
            if (mLocationUsed == null) {
                loadAdapter();
            } else {
                // Location.distanceBetween writes the distance in metres into the first array
                // slot.
                float[] result = new float[1];
                Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                        mLocationUsed.getLatitude(), mLocationUsed.getLongitude(),
                        result);
                if (result[0] >= getResources().getInteger(R.integer.location_update_distance_meters_recalculate)) {
                    loadAdapter();
                }
            }

        } else {

            // Without a distance filter only the shown distances change, so the existing rows are
            // re-searched and redrawn rather than rebuilt; EventItem.getDistance recomputes from
            // mLastLocation during binding.
            ScheduleListAdapter adapter = (ScheduleListAdapter) mScheduleList.getAdapter();

            if (adapter != null) {
                if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
                    adapter.filter(mSearchView.getQuery().toString());
                }

                adapter.notifyDataSetChanged();
            } else {
                Timber.d("No schedule list adapter, ignoring location update");
            }
        }
    }

    @Override
    protected void onLocationServicesEnabled() {
        super.onLocationServicesEnabled();

        if (isAdded() && getActivity() != null) {
            // Invalidating the menu re-runs onCreateOptionsMenu, which now omits the location
            // action because services are on.
            ActivityCompat.invalidateOptionsMenu(getActivity());

            startLocationMonitoring();
            loadData();
        }
    }

    @Override
    protected void onLocationServicesNotEnabled() {
        // Reset before the base handling so the earlier tap no longer counts as a reason to
        // require location.
        mLocationActionStarted = false;

        super.onLocationServicesNotEnabled();

        if (isAdded() && getActivity() != null) {
            mFragmentEventListener.onDisplayAlert(
                    getString(R.string.schedule_list_location_services_denied_msg));

            // The stored distance is cleared before loadFilterView runs, because that method
            // rereads the preference and would otherwise restore the filter that can no longer be
            // satisfied.
            SodaSharedPreferences.getInstance().clear(
                    getActivity(),
                    SodaSharedPreferences.keyWithSuffix(
                            "pref_schedule_distance_filter_value",
                            getArguments().getString("arg_module_id")));
            mSelectedDistanceFilterValue = null;
            loadFilterView();

            loadData();
        }
    }

    @Override
    protected void onLocationPermissionGranted() {
        // The pending tap has been answered by the permission result, so its flag is dropped here
        // as in the other outcomes.
        mLocationActionStarted = false;

        super.onLocationPermissionGranted();

        if (isAdded() && getActivity() != null) {
            startLocationMonitoring();

            ActivityCompat.invalidateOptionsMenu(getActivity());
            loadData();
        }
    }

    @Override
    protected void onLocationPermissionDenied() {
        mLocationActionStarted = false;

        super.onLocationPermissionDenied();

        if (isAdded() && getActivity() != null) {
            mFragmentEventListener.onDisplayAlert(
                    getString(R.string.schedule_list_location_permission_denied_msg));

            // Same reset as for disabled services: remove the stored distance, refresh the header,
            // and reload so records hidden by distance reappear.
            SodaSharedPreferences.getInstance().clear(
                    getActivity(),
                    SodaSharedPreferences.keyWithSuffix(
                            "pref_schedule_distance_filter_value",
                            getArguments().getString("arg_module_id")));
            mSelectedDistanceFilterValue = null;
            loadFilterView();

            loadData();
        }
    }

    @Override
    protected void onLocationMonitoringStarted() {
        // Monitoring just began; existing rows are redrawn so distance texts appear, with the
        // current search reapplied first.
        ScheduleListAdapter adapter = (ScheduleListAdapter) mScheduleList.getAdapter();

        if (adapter != null) {
            if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
                adapter.filter(mSearchView.getQuery().toString());
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected List<ModuleRecord> getFilteredModuleRecords() {

        List<ModuleRecord> result = new ArrayList<>();

        // Fast path: with past records shown and no other filter active every record passes,
        // though the result still goes through filterRecordsByLocation at the end.
        if (mShowPastRecordsFilterValue &&
                mSelectedDistanceFilterValue == null &&
                mSelectedTrackFilterValue == null &&
                mSelectedRoomFilterValue == null &&
                mSelectedVenueFilterValue == null) {

            result = getModuleRecords();

        } else {

            for (ModuleRecord moduleRecord : getModuleRecords()) {

                boolean passPastFilter = true;
                if (!mShowPastRecordsFilterValue) {

                    // The past test uses the end date-time when it parses and falls back to the
                    // start date-time, so an event still running now is kept.
                    Date startDate = DateUtils.parseDate(DateUtils.sDateTimeFormat,
                            moduleRecord.getFieldValue("enddate"));
                    if (startDate == null) {
                        startDate = DateUtils.parseDate(DateUtils.sDateTimeFormat,
                                moduleRecord.getFieldValue("startdate"));
                    }
                    final long startDateTimeStamp = startDate != null ? startDate.getTime() : 0;
                    Date today = new Date();
                    final long todayDateTimeStamp = System.currentTimeMillis();
                    boolean isAllDay = StringUtils.booleanValue(
                            moduleRecord.getFieldValue("allday"));
                    boolean isTimeTBA = StringUtils.booleanValue(
                            moduleRecord.getFieldValue("time_tba"));
                    // A record is kept when no date parsed (timestamp 0), when its time is now or
                    // later, or when it is all-day or time-TBA and falls on today's date. For
                    // example, an all-day event dated today at 00:00, checked at 14:00, is earlier
                    // than now but kept by the same-day rule.
                    passPastFilter = (startDateTimeStamp == 0 ||
                            startDateTimeStamp >= todayDateTimeStamp ||
                            ((isAllDay || isTimeTBA) && DateUtils.isSameDay(startDate, today)));
                }

                boolean passTrackFilter = true;
                // Track, room and venue filters need an exact, case-sensitive match; a record with
                // no value for the field is excluded while that filter is active.
                if (!TextUtils.isEmpty(mSelectedTrackFilterValue)) {
                    String trackValue =
                            moduleRecord.getFieldValue("track");
                    passTrackFilter = !TextUtils.isEmpty(trackValue) &&
                            trackValue.equals(mSelectedTrackFilterValue);
                }

                boolean passRoomFilter = true;
                if (!TextUtils.isEmpty(mSelectedRoomFilterValue)) {
                    String roomValue =
                            moduleRecord.getFieldValue("room");
                    passRoomFilter = !TextUtils.isEmpty(roomValue) &&
                            roomValue.equals(mSelectedRoomFilterValue);
                }

                boolean passVenueFilter = true;
                if (!TextUtils.isEmpty(mSelectedVenueFilterValue)) {
                    String venueValue =
                            moduleRecord.getFieldValue("venue");
                    passVenueFilter = !TextUtils.isEmpty(venueValue) &&
                            venueValue.equals(mSelectedVenueFilterValue);
                }

                boolean passDistanceFilter = true;
                if (mSelectedDistanceFilterValue != null) {
                    // Starting at infinity means a record without usable coordinates, or any
                    // record while no location is known, fails the strict less-than test below and
                    // is hidden.
                    float distance = Float.POSITIVE_INFINITY;
                    if (mLastLocation != null) {
                        // Remembers the position used for this pass so onLocationUpdate can tell
                        // how far the device has moved since.
                        mLocationUsed = mLastLocation;
                        String lat = moduleRecord.getFieldValue("latitude");
                        String lng = moduleRecord.getFieldValue("longitude");
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                            try {
                                Float mLat = Float.valueOf(lat);
                                Float mLng = Float.valueOf(lng);
                                // Coordinates of exactly 0,0 are treated as absent rather than as
                                // a real point.
                                if (mLat != null && mLng != null && (mLat != 0 || mLng != 0)) {
                                    float[] results = new float[1];
                                    Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                                            mLat, mLng, results);
                                    distance = results[0];
                                }
                            } catch (NumberFormatException e) {
                                Timber.e("Module Record " + moduleRecord.realmGet$_id() +
                                        " has invalid lat/long format");
                            }

                        }
                    }
                    // Converts metres to the display unit before comparing with the whole-number
                    // filter value. For example, 8,000 m becomes 8.0 km, which passes a filter of
                    // 10, or about 4.97 mi, which passes a filter of 5.
                    float filterDistance = distance;
                    if (GeneralUtils.useMiles(getActivity())) {
                        filterDistance *= (float) 0.00062137119;
                    } else {
                        filterDistance /= 1000.0f;
                    }

                    passDistanceFilter = filterDistance < mSelectedDistanceFilterValue;
                }

                if (passPastFilter &&
                        passTrackFilter &&
                        passRoomFilter &&
                        passVenueFilter &&
                        passDistanceFilter) {
                    result.add(moduleRecord);
                }
            }
        }

        result = filterRecordsByLocation(result);

        return result;
    }

    /**
     * Turns line breaks, CRLF or LF, into ", " so a multi-line address fits one row; "1 Main
     * St\nSpringfield" becomes "1 Main St, Springfield".
     */
    private static String replaceNewLines(String str) {
        return str.replaceAll("(\r\n|\n)", ", ");
    }

    /**
     * Holds the complete row list built by loadAdapter in mItems and shows mFilteredItems, a copy
     * narrowed by the search text; positions given to RecyclerView always index mFilteredItems.
     */
    private static class ScheduleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItem> mItems;
        private List<ListItem> mFilteredItems = new ArrayList<>();

        private Context mContext;
        private View.OnClickListener mClickListener;

        ScheduleListAdapter(Context context, List<ListItem> items, View.OnClickListener onClickListener) {
            mItems = items;
            mFilteredItems.addAll(items);
            mContext = context;
            mClickListener = onClickListener;
        }

        /**
         * Rebuilds the visible rows from the full list. An empty query restores everything;
         * otherwise an event row is kept when its title, address, venue or room contains the
         * query, ignoring case, and a header is dropped whenever no event follows it. For example,
         * rows H1, E1, E2, H2, E3 with only E3 matching give: H1 added, E1 and E2 skipped, H1
         * removed when H2 arrives, then H2 and E3, leaving H2, E3.
         */
        public void filter(String queryText) {
            mFilteredItems.clear();
            if(queryText.isEmpty()) {
                mFilteredItems.addAll(mItems);
            } else{
                queryText = queryText.toLowerCase();

                for(ListItem item : mItems) {
                    if (item instanceof EventItem) {
                        ModuleRecord moduleRecord = ((EventItem) item).getModuleRecord();
                        String title = moduleRecord.getFieldValue("title").toLowerCase();
                        String address = moduleRecord.getFieldValue("address").toLowerCase();
                        String venue = moduleRecord.getFieldValue("venue").toLowerCase();
                        String room = moduleRecord.getFieldValue("room").toLowerCase();

                        if (title.contains(queryText) ||
                                address.contains(queryText) ||
                                venue.contains(queryText) ||
                                room.contains(queryText)) {
                            mFilteredItems.add(item);
                        }
                    } else {
                        if (mFilteredItems.size() > 0) {
                            ListItem last = mFilteredItems.get(mFilteredItems.size() - 1);
                            if (last instanceof HeaderItem) {
                                mFilteredItems.remove(last);
                            }
                        }
                        mFilteredItems.add(item);
                    }
                }

                // Drops a trailing header whose events all failed to match, which the in-loop
                // check cannot catch because no later header follows.
                if (mFilteredItems.size() > 0) {
                    ListItem last = mFilteredItems.get(mFilteredItems.size() - 1);
                    if (last instanceof HeaderItem) {
                        mFilteredItems.remove(last);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            return mFilteredItems.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Only event rows get the click listener, so taps land on EventItem positions; header
            // rows get the brand colour background.
            if (viewType == ListItem.TYPE_HEADER) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_header, parent, false);
                v.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),
                        R.color.brandColor, null));
                return new HeaderViewHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_schedule, parent, false);
                v.setOnClickListener(mClickListener);
                return new EventViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (getItemViewType(position) == ListItem.TYPE_HEADER) {
                HeaderItem item = (HeaderItem) mFilteredItems.get(position);
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                // A header shows its start day, and adds " - end day" only when the formatted end
                // differs. For example, a header whose start and end fall on the same day shows
                // one date, while one ending the next day shows both.
                String startDateString = item.startDate() != null ?
                        DateUtils.sScheduleHeaderDateFormat.format(item.startDate()) : null;
                String endDateString = item.endDate() != null ?
                        DateUtils.sScheduleHeaderDateFormat.format(item.endDate()) : null;
                String dateString = "";
                if (!TextUtils.isEmpty(startDateString)) {
                    dateString = startDateString;

                    if (endDateString != null && !startDateString.equals(endDateString)) {
                        dateString += " - " + endDateString;
                    }
                }
                headerHolder.date.setText(dateString);

            } else {
                EventItem item = (EventItem) mFilteredItems.get(position);
                ModuleRecord moduleRecord = item.getModuleRecord();
                EventViewHolder eventHolder = (EventViewHolder) holder;

                if (moduleRecord != null) {
                    eventHolder.title.setText(moduleRecord.getFieldValue("title"));

                    try {
                        Date startDate = DateUtils.sDateTimeFormat.parse(
                                moduleRecord.getFieldValue("startdate"));
                        String timeString;
                        boolean isAllDay = StringUtils.booleanValue(
                                moduleRecord.getFieldValue("allday"));
                        boolean isTimeTBA = StringUtils.booleanValue(
                                moduleRecord.getFieldValue("time_tba"));
                        // All-day takes precedence over time-TBA; only when neither flag is set is
                        // the start time formatted, following the device's 24-hour setting.
                        if (isAllDay) {
                            timeString = mContext.getString(R.string.schedule_event_all_day);
                        } else if (isTimeTBA) {
                            timeString = mContext.getString(R.string.schedule_event_time_tba_short);
                        } else {
                            String datePattern;
                            if (DateFormat.is24HourFormat(mContext)) {
                                datePattern = DateUtils.sTimeFormat24.format(startDate);
                            } else {
                                datePattern = DateUtils.sTimeFormat.format(startDate);
                            }

                            timeString = String.format("%s", datePattern);
                        }
                        eventHolder.time.setText(timeString);
                    } catch (ParseException e) {
                        Timber.e(e, "Event time could not be parsed");
                    }
                    String roomString =
                            moduleRecord.getFieldValue("room");
                    String venueString =
                            moduleRecord.getFieldValue("venue");
                    // Visibility is set back to VISIBLE first because holders are recycled and an
                    // earlier bind may have hidden the view.
                    eventHolder.roomVenue.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(roomString) && TextUtils.isEmpty(venueString)) {
                        eventHolder.roomVenue.setVisibility(View.GONE);
                    } else {
                        // With both room and venue present they are joined as "room - venue";
                        // otherwise the two strings are concatenated without a separator.
                        if (!TextUtils.isEmpty(roomString) && !TextUtils.isEmpty(venueString)) {
                            eventHolder.roomVenue.setText(roomString + " - " + venueString);
                        } else {
                            eventHolder.roomVenue.setText(roomString + venueString);
                        }
                    }
                    String locationString =
                            ScheduleListModuleFragment.replaceNewLines(moduleRecord.getFieldValue(
                                    "address"));
                    eventHolder.location.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(locationString)) {
                        eventHolder.location.setVisibility(View.GONE);
                    } else {
                        eventHolder.location.setText(locationString);
                    }

                    // getDistance must run before getMiles or getKilometers, since those convert
                    // the mDistance value it just stored; infinity means no distance could be
                    // measured and the view is hidden.
                    if (item.getDistance() != Float.POSITIVE_INFINITY) {
                        eventHolder.distance.setVisibility(View.VISIBLE);
                        if (GeneralUtils.useMiles(mContext)) {
                            eventHolder.distance.setText(String.format(Locale.getDefault(),
                                    "%.1f mi", item.getMiles()));
                        } else {
                            eventHolder.distance.setText(String.format(Locale.getDefault(),
                                    "%.1f km", item.getKilometers()));
                        }
                    } else {
                        eventHolder.distance.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFilteredItems.size();
        }

        /**
         * Returns null for a header row, so callers must only pass positions of event rows.
         */
        public ModuleRecord getModuleRecord(int position) {

            ListItem item = mFilteredItems.get(position);
            if (item instanceof EventItem) {
                return ((EventItem) item).getModuleRecord();
            }

            return null;
        }

        public static class EventViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView time;
            TextView location;
            TextView roomVenue;
            TextView distance;

            public EventViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.tv_title);
                time = (TextView) view.findViewById(R.id.time);
                location = (TextView) view.findViewById(R.id.location);
                roomVenue = (TextView) view.findViewById(R.id.room_venue);
                distance = (TextView) view.findViewById(R.id.distance);
            }
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView date;

            public HeaderViewHolder(View view) {
                super(view);
                date = (TextView) view.findViewById(R.id.text);
                // Header text is white so it reads against the brand colour background set in
                // onCreateViewHolder.
                date.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * The type constants double as RecyclerView view types, linking getItemViewType to the layout
     * chosen in onCreateViewHolder.
     */
    private abstract class ListItem {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_EVENT = 1;

        public abstract int getType();
    }

    private class HeaderItem extends ListItem {

        /**
         * Day keys from loadAdapter; the end may be null when the record's end date did not parse,
         * in which case only the start is shown.
         */
        private Date mStartDate;
        private Date mEndDate;

        public HeaderItem(Date startDate, Date endDate) {
            mStartDate = startDate;
            mEndDate = endDate;
        }

        public Date startDate() {
            return mStartDate;
        }

        public Date endDate() { return mEndDate; }

        @Override
        public int getType() {
            return TYPE_HEADER;
        }
    }

    private class EventItem extends ListItem {

        private ModuleRecord mModuleRecord;
        /**
         * Last distance in metres from mLastLocation; infinity stands for unknown until
         * getDistance measures it.
         */
        private float mDistance;

        public EventItem(ModuleRecord moduleRecord) {
            mModuleRecord = moduleRecord;
            mDistance = Float.POSITIVE_INFINITY;
        }

        public ModuleRecord getModuleRecord() {
            return mModuleRecord;
        }

        /**
         * Recomputes the distance from the fragment's current mLastLocation on every call, so rows
         * refreshed after a location update show the new distance; missing or unparsable
         * coordinates, or 0,0, leave it at infinity.
         */
        public float getDistance() {
            mDistance = Float.POSITIVE_INFINITY;
            if (mLastLocation != null) {
                String lat = mModuleRecord.getFieldValue("latitude");
                String lng = mModuleRecord.getFieldValue("longitude");
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                    try {
                        Float mLat = Float.valueOf(lat);
                        Float mLng = Float.valueOf(lng);
                        if (mLat != null && mLng != null && (mLat != 0 || mLng != 0)) {
                            float[] results = new float[1];
                            Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                                    mLat, mLng, results);

                            mDistance = results[0];
                        }
                    } catch (NumberFormatException e) {
                        Timber.e("Module Record " + mModuleRecord.realmGet$_id() +
                                " has invalid lat/long format");
                    }
                }
            }

            return mDistance;
        }

        public float getMiles() {
            // Metres to miles using the metres-per-mile factor; for example, 1,609 m gives about
            // 1.0 mi.
            return (float) (mDistance * 0.000621371192);
        }

        public float getKilometers() {
            return mDistance / 1000f;
        }

        @Override
        public int getType() {
            return TYPE_EVENT;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int itemPosition = mScheduleList.getChildAdapterPosition(v);
            // A view that is detached or awaiting layout has no adapter position, so the tap is
            // ignored.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ModuleRecord moduleRecord =
                    ((ScheduleListAdapter) mScheduleList.getAdapter()).getModuleRecord(itemPosition);

            final String databaseName = getArguments().getString("arg_database_name");
            final String moduleId = getArguments().getString("arg_module_id");
            final String recordId = moduleRecord.realmGet$_id();

            // The record opens only after its location links are validated; if a linked location
            // is locked, a message naming it is shown instead.
            LocationLinkManager.getInstance().validateLocationLinks(getActivity(), databaseName, moduleId, recordId,
                    new LocationLinkManager.OnLocationValidationListener() {
                        @Override
                        public void onSuccess() {
                            mFragmentEventListener.onShowRecord(null, databaseName, moduleId, recordId,
                                    getModule().getType());
                        }

                        @Override
                        public void onLocked(String locationName) {
                            showLocationLockedMessage(locationName);
                        }
                    });
        }
    };

    @Override
    public boolean onBack() {
        return false;
    }
}
