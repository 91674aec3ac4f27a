/*
 * Shows a module's records as a sortable, searchable list, with a map view that can be toggled on,
 * built on BaseMapModuleFragment. onCreateView builds the sort spinner from mSortMenu. Picking the
 * distance entry first goes through the location settings, permission and monitoring callbacks.
 * Picking any other entry calls loadData, which posts loadAdapter, and loadAdapter turns
 * createSortedItems into a new OutputListAdapter. Search text and location updates reuse the
 * existing adapter by swapping its items, and getFilteredModuleRecords applies the name search
 * before the base class's location filter. Tapping a row validates location links before the
 * listener is asked to show the record.
 */
package com.zenrera.soda.views.modules;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShowImage;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.MapTypeSelectionFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class OutputListModuleFragment extends BaseMapModuleFragment implements MapTypeSelectionFragment.MapTypeSelectionChangeListener {
    /**
     * Bundle key for the search query. It is written in onSaveInstanceState, read back in
     * onCreateView and applied to the SearchView once onCreateOptionsMenu runs.
     */
    private static final String ARG_SAVED_SEARCH = "arg_saved_search";

    /**
     * These constants are the values stored in mSortMenu, not spinner positions; a position is
     * turned into a constant through mSortMenu.get. For example, when location monitoring is not
     * allowed the menu is [0, 2], so spinner position 1 means SORT_BY_NAME.
     */
    private static final int SORT_BY_RANK = 0;
    private static final int SORT_BY_DISTANCE = 1;
    private static final int SORT_BY_NAME = 2;

    private RecyclerView mRvOutputList;
    private TextView mStatusView;
    private Spinner mSortBySpinner;
    private LinearLayout mListContainerView;
    private LinearLayout mListHeaderView;
    private TextView mListHeaderTextView;
    private ImageView mListHeaderCloseButton;
    /**
     * Ordered sort constants behind the spinner entries, so list index equals spinner position;
     * rank is always at index 0.
     */
    private List<Integer> mSortMenu;

    /**
     * Location used for the last distance sort. onLocationUpdate measures from it to decide
     * whether a re-sort is worth doing.
     */
    private Location mLocationUsed;
    /**
     * Query restored from saved state and applied when the options menu is built.
     */
    private String mSavedSearch;

    /**
     * True only when at least one record has usable coordinates and location monitoring is
     * allowed; while false, the distance spinner entry is disabled and greyed.
     */
    private boolean mDistanceSortAvailable;

    private SearchView mSearchView;
    protected MapTypeSelectionFragment mMapTypeSelectFragment;
    /**
     * Self reference, so that the anonymous map-layers click listener can register this fragment
     * as the map type listener.
     */
    protected OutputListModuleFragment mOutputListModuleFragment;


    /**
     * One list row: the record, its distance in meters (null when the sort is not by distance) and
     * a flag set when the record's location-link access type is LOCKED.
     */
    private class PlainItem {
        private ModuleRecord mModuleRecord;
        private Float mDistance;
        private boolean mDisabled;

        public PlainItem(ModuleRecord moduleRecord, Float distance, boolean disabled) {
            mModuleRecord = moduleRecord;
            mDistance = distance;
            mDisabled = disabled;
        }

        public ModuleRecord getModuleRecord() {
            return mModuleRecord;
        }

        /**
         * A null distance maps to positive infinity, so rows without a distance sort last and the
         * adapter shows the unknown-distance label for them.
         */
        public float getDistance() {
            if (mDistance == null) {
                return Float.POSITIVE_INFINITY;
            }
            return mDistance;
        }

        /**
         * Converts meters to miles; for example 1609.344 m times 0.000621371192 gives about 1.0
         * mi.
         */
        public float getMiles() {
            if (mDistance == null) {
                return Float.POSITIVE_INFINITY;
            }
            return (float)(getDistance() * 0.000621371192);
        }
    }

    /**
     * The image, distance and address flags are fixed when the adapter is built, so loadAdapter
     * creates a new adapter for each load. Search and location updates keep the adapter and swap
     * only its items.
     */
    private static class OutputListAdapter extends RecyclerView.Adapter<OutputListAdapter.ViewHolder> {
        private List<PlainItem> mItems;
        private Context mContext;
        private boolean mShowImage;
        private boolean mShowDistance;
        private boolean mShowAddress;
        private View.OnClickListener mClickListener;

        public OutputListAdapter(Context context, List<PlainItem> items, boolean showImage, boolean showDistance, boolean showAddress, View.OnClickListener clickListener) {
            mItems = items;
            mContext = context;
            mClickListener = clickListener;
            mShowDistance = showDistance;
            mShowImage = showImage;
            mShowAddress = showAddress;
        }

        /**
         * Replaces only the list reference; the caller must call notifyDataSetChanged afterwards,
         * as every caller here does.
         */
        public void updateItems(List<PlainItem> items) {
            mItems = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // All rows share one click listener, which recovers the row's position through
            // getChildAdapterPosition.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_output_list, parent, false);
            view.setOnClickListener(mClickListener);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PlainItem item = mItems.get(position);
            ModuleRecord moduleRecord = item.getModuleRecord();

            if (mShowImage) {
                holder.photo.setVisibility(View.VISIBLE);
                // The photo field is tried first; the photos field is consulted only when photo is
                // empty.
                String photoURL = moduleRecord.getFieldValue("photo");

                // if we don't have a picture, check for photo list
                if (TextUtils.isEmpty(photoURL) && !TextUtils.isEmpty(moduleRecord.getFieldValue("photos"))) {
                    // photos holds slide show JSON; use its first displayable image
                    String photosJson = moduleRecord.getFieldValue("photos");
                    SlideShow slideShow = null;
                    try {
                        // A Gson parse failure is logged and leaves slideShow null, so photoURL
                        // stays empty and the placeholder is used.
                        slideShow = new Gson().fromJson(photosJson, SlideShow.class);
                    } catch (Throwable t) {
                        Timber.w(t.getLocalizedMessage() + " - Photos field contains invalid JSON: " + photosJson);
                    }

                    if (slideShow != null) {
                        List<SlideShowImage> images = slideShow.getDisplayableImages();
                        if (images != null && images.size() > 0) {
                            photoURL = images.get(0).image_url;
                        }
                    }
                }

                // A value that is not a valid URL is treated as inline Base64 image data. If
                // decoding throws, the placeholder is shown instead. A recycled row's pending
                // photo request is cancelled first, so that it can't paint over this row.
                Picasso.get().cancelRequest(holder.photo);
                if (!TextUtils.isEmpty(photoURL)) {
                    if (URLUtil.isValidUrl(photoURL)) {
                        Picasso.get().load(photoURL).placeholder(R.drawable.output_list_item_image_placeholder).into(holder.photo);
                    } else {
                        try {
                            byte[] decodedString = Base64.decode(photoURL, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            holder.photo.setImageBitmap(decodedByte);
                        } catch (Throwable t) {
                            Timber.e(t);
                            holder.photo.setImageResource(R.drawable.output_list_item_image_placeholder);
                        }
                    }
                } else {
                    holder.photo.setImageResource(R.drawable.output_list_item_image_placeholder);
                }
            } else {
                holder.photo.setVisibility(View.GONE);
            }

            holder.name.setText(moduleRecord.getFieldValue("name"));

            if (mShowDistance) {
                // Infinity marks a row whose distance was never computed.
                if (item.getDistance() != Float.POSITIVE_INFINITY) {
                    holder.distance.setVisibility(View.VISIBLE);
                    // US locales get miles and all others kilometres; for example 2500 m shows as
                    // "1.6 mi" (2500 × 0.000621371 ≈ 1.55) or as "2.5 km".
                    if (mContext.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("US")) {
                        holder.distance.setText(String.format(Locale.getDefault(), "%.1f mi", item.getMiles()));
                    } else {
                        holder.distance.setText(String.format(Locale.getDefault(), "%.1f km", item.getDistance()/1000));
                    }
                } else {
                    holder.distance.setText(mContext.getString(R.string.unknown_distance_label));
                }
            } else {
                holder.distance.setVisibility(View.GONE);
            }

            String address = moduleRecord.getFieldValue("address");
            if (mShowAddress && !TextUtils.isEmpty(address)) {
                // Each line break becomes ", ", and doubled commas left by blank lines are
                // collapsed. For example "1 High St\n\nTown" becomes "1 High St, , Town" and then
                // "1 High St, Town".
                address = address.trim().replaceAll("\\r\\n|\\r|\\n", ", ").replaceAll(",,|, ,", ",");
                // The name is capped at two lines when an address row is shown and at three when
                // it isn't.
                holder.name.setMaxLines(2);
                holder.name.setEllipsize(TextUtils.TruncateAt.END);

                holder.address.setText(address);
                holder.address.setVisibility(View.VISIBLE);
            } else {
                holder.name.setMaxLines(3);
                holder.name.setEllipsize(TextUtils.TruncateAt.END);
                holder.address.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView photo;
            TextView name;
            TextView address;
            TextView distance;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                photo = itemView.findViewById(R.id.iv_plain_photo);
                name = itemView.findViewById(R.id.tv_plain_name);
                address = itemView.findViewById(R.id.tv_plain_address);
                distance = itemView.findViewById(R.id.tv_plain_distance);
            }
        }

        /**
         * Used by the row click handler to map a clicked adapter position back to its record.
         */
        public ModuleRecord getModuleRecord(int position) {
            return mItems.get(position).getModuleRecord();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_output_list_module, container, false);

        // Must run before the spinner adapter and the preferred-sort check below, because both
        // read mDistanceSortAvailable.
        updateDistancesAvailable();

        mListContainerView = view.findViewById(R.id.list_view);
        mMapContainerView = view.findViewById(R.id.map_view);
        mMapHeaderView = view.findViewById(R.id.map_header);
        mMapHeaderTextView = view.findViewById(R.id.tv_map_header);
        mMapView = view.findViewById(R.id.map);
        // The map's saved bundle is passed to MapView.onCreate; it is null on a first start.
        mMapState = savedInstanceState != null ? savedInstanceState.getBundle("mapState") : null;
        mMapView.onCreate(mMapState);

        mOutputListModuleFragment = this;

        ImageButton imgBtnMapLayers = view.findViewById(R.id.img_btn_change_mode);
        imgBtnMapLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Missing arguments fall back to empty strings for the map-type dialog.
                String dbName = getArguments().containsKey("arg_database_name") ? getArguments().getString("arg_database_name") : "";
                String moduleID = getArguments().containsKey("arg_module_id") ? getArguments().getString("arg_module_id") : "";
                mMapTypeSelectFragment = MapTypeSelectionFragment.newInstance(getString(R.string.map_layers_title), dbName, moduleID);
                mMapTypeSelectFragment.setOnMapTypeChangeListener(mOutputListModuleFragment);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                mMapTypeSelectFragment.show(ft, MapTypeSelectionFragment.TAG);
            }
        });

        mListHeaderView = view.findViewById(R.id.list_header);
        mListHeaderTextView = view.findViewById(R.id.tv_list_header);
        mListHeaderCloseButton = view.findViewById(R.id.btn_close);
        mRvOutputList = view.findViewById(R.id.rv_output_list);
        mRvOutputList.setHasFixedSize(true);
        mRvOutputList.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRvOutputList.addItemDecoration(itemDecoration);
        mStatusView = view.findViewById(R.id.tv_status);

        // The sort menu is assembled in a fixed order: rank, then distance only when the resource
        // allows location monitoring, then name.
        mSortMenu = new ArrayList<Integer>();
        mSortMenu.add(SORT_BY_RANK);

        if(getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            mSortMenu.add(SORT_BY_DISTANCE);
        }


        mSortMenu.add(SORT_BY_NAME);
        mSortBySpinner = view.findViewById(R.id.sort_by);

        // Convert options list to string list
        List<String> sortList = new ArrayList<>();
        for (int menuId : mSortMenu) {
            switch (menuId) {
                case SORT_BY_RANK:
                    sortList.add(getString(R.string.sort_by_rank));
                    break;
                case SORT_BY_DISTANCE:
                    sortList.add(getString(R.string.sort_by_distance));
                    break;
                case SORT_BY_NAME:
                    sortList.add(getString(R.string.sort_by_name));
                    break;
            }
        }

        // custom adapter to disable/gray out a spinner dropdown item if needed
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner,sortList) {
            @Override
            public boolean isEnabled(int position) {
                boolean enabled = true;

                // The distance entry stays in the list but cannot be picked while no record has
                // coordinates.
                if (!mDistanceSortAvailable && mSortMenu.get(position) == SORT_BY_DISTANCE) {
                    enabled = false;
                }

                return enabled;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;

                // Text colour follows the same rule as isEnabled, so that disabled entries look
                // grey.
                if (mDistanceSortAvailable || mSortMenu.get(position) != SORT_BY_DISTANCE) {
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setTextColor(Color.GRAY);
                }

                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        mSortBySpinner.setAdapter(adapter);

        mSortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position, not the sort constant, is stored as the preference; later
                // reads map it back through mSortMenu.
                SodaSharedPreferences.getInstance().put(getActivity(), "pref_plain_sort_by_index", position);
                // Distance sorting needs a location. If services aren't known to be on,
                // checkLocationSettings leads to onLocationServicesEnabled or
                // onLocationServicesNotEnabled; otherwise monitoring starts and
                // onLocationMonitoringStarted calls loadData. The other sorts load at once.
                if(mSortMenu.get(position) == SORT_BY_DISTANCE) {
                    if(mLocationServicesEnabled == null || !mLocationServicesEnabled) {
                        checkLocationSettings();
                    } else {
                        startLocationMonitoring();
                    }
                } else {
                    loadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Get the preferred sort order from the output list module's
        // setting. Known values are rank, distance and name; for any
        // other value, use the stored preference.
        int preferredSortBy;
        ModuleSetting setting = getModule().getSettingWithKey("default_sort_order");
        if (setting == null || TextUtils.isEmpty(setting.realmGet$value())) {
            // The stored preference is a spinner position, so it is mapped through mSortMenu to
            // get a sort constant; it defaults to position 0 (rank).
            preferredSortBy = mSortMenu.get(SodaSharedPreferences.getInstance().get(getActivity(), "pref_plain_sort_by_index", 0));
        } else {
            if (setting.realmGet$value().equalsIgnoreCase("rank")) {
                preferredSortBy = SORT_BY_RANK;
            } else if (setting.realmGet$value().equalsIgnoreCase("distance")) {
                preferredSortBy = SORT_BY_DISTANCE;
            } else if (setting.realmGet$value().equalsIgnoreCase("name")) {
                preferredSortBy = SORT_BY_NAME;
            } else {
                preferredSortBy = mSortMenu.get(SodaSharedPreferences.getInstance().get(getActivity(), "pref_plain_sort_by_index", 0));
            }
        }

        // If distance sorting is not available, fall back to rank
        // sorting and store that as the preference.
        if (preferredSortBy == SORT_BY_DISTANCE &&
                (!mDistanceSortAvailable || !getResources().getBoolean(R.bool.location_monitoring_allowed))) {
            // Writing SORT_BY_RANK as a position works because rank is always at position 0.
            SodaSharedPreferences.getInstance().put(getActivity(), "pref_plain_sort_by_index", SORT_BY_RANK);
            preferredSortBy = SORT_BY_RANK;
        }

        // Sets the spinner to the position of the sort constant in mSortMenu. Selecting it fires
        // onItemSelected, which starts the first load.
        mSortBySpinner.setSelection(mSortMenu.indexOf(preferredSortBy));

        mFooterView = view.findViewById(R.id.footer);
        if (mFooterView != null) {
            // The footer is hidden in this view.
            mFooterView.setVisibility(View.GONE);
        }


        // Needed so that onCreateOptionsMenu runs and adds the search action.
        setHasOptionsMenu(true);

        // Restore map state after a configuration change like an orientation change.
        if (savedInstanceState != null) {
            // Restores which of list or map was showing. The map is requested asynchronously only
            // when it is the visible pane.
            boolean isMapVisible = savedInstanceState.getBoolean("mapVisible");
            mMapContainerView.setVisibility(isMapVisible ? View.VISIBLE : View.GONE);
            mListContainerView.setVisibility(isMapVisible ? View.GONE : View.VISIBLE);

            if (isMapVisible) {
                mMapView.getMapAsync(this);
            }

            mSavedSearch = savedInstanceState.getString(ARG_SAVED_SEARCH);
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty query is saved, so an empty search leaves mSavedSearch null after
        // recreation.
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getQuery())) {
            outState.putString(ARG_SAVED_SEARCH, mSearchView.getQuery().toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        setMenuItemIcon(menu.findItem(R.id.action_search), ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu_search));

        // Submitting and typing both rebuild the sorted, filtered items into the current adapter
        // and refresh the markers when a map exists. Submit returns true to mark the event
        // handled; text change returns false.
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint(getString(R.string.search_query_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                OutputListAdapter adapter = (OutputListAdapter)mRvOutputList.getAdapter();
                if (adapter != null) {
                    adapter.updateItems(createSortedItems());
                    adapter.notifyDataSetChanged();
                }

                if (mMap != null) {
                    updateMapMarkers(true, false);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                OutputListAdapter adapter = (OutputListAdapter)mRvOutputList.getAdapter();
                if (adapter != null) {
                    adapter.updateItems(createSortedItems());
                    adapter.notifyDataSetChanged();
                }

                if (mMap != null) {
                    updateMapMarkers(true, false);
                }

                return false;
            }
        });

        // The restored query is set with submit true, which rebuilds the list through
        // onQueryTextSubmit; clearFocus then takes focus off the search field.
        if (!TextUtils.isEmpty(mSavedSearch)) {
            item.expandActionView();
            mSearchView.setQuery(mSavedSearch, true);
            mSearchView.clearFocus();
        }

        // The reset and refresh actions appear only when the arguments ask for them.
        if (getArguments().getBoolean("arg_show_reset", false)) {
            inflater.inflate(R.menu.reset, menu);
        }

        if (getArguments().getBoolean("arg_show_refresh", false)) {
            inflater.inflate(R.menu.refresh, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Reset and refresh do the same thing: delete the temp module, clear its expiry and ask
        // the listener to show the module again. Without a module id the item falls through to the
        // superclass.
        if (id == R.id.action_reset || id == R.id.action_refresh) {
            Module temp = getModule();
            if (temp != null) {
                DataManager.getInstance().deleteTempModule(temp);
            }

            String moduleID = getArguments().getString("arg_module_id");
            String dbName = getArguments().getString("arg_database_name");

            if (!TextUtils.isEmpty(moduleID)) {
                clearTempModuleExpiry(moduleID);
                mFragmentEventListener.onReShowModule(dbName, moduleID);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleMapToggle(MenuItem item) {
        // The list and map panes swap visibility. The map is requested only while mMapLoaded is
        // false, so later toggles reuse the loaded map.
        if (mListContainerView.getVisibility() == View.VISIBLE) {
            mListContainerView.setVisibility(View.GONE);
            mMapContainerView.setVisibility(View.VISIBLE);

            if (!mMapLoaded) {
                mMapView.getMapAsync(this);
            }
        } else {
            mListContainerView.setVisibility(View.VISIBLE);
            mMapContainerView.setVisibility(View.GONE);
        }

        super.handleMapToggle(item);
    }

    @Override
    public void onMapTypeChange() {
        // The map type is stored per module id. "SATELLITE" gives the hybrid map, and any other
        // stored value, including the default, gives the normal map.
        String keyName = SodaSharedPreferences.keyWithSuffix("pref_map_type_value", getArguments().getString("arg_module_id"));
        String map_type = SodaSharedPreferences.getInstance().get(getActivity(), keyName, "DEFAULT");

        if (mMap != null) {
            if (map_type.equals("SATELLITE")) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Looks for the first record whose latitude and longitude both parse as floats and are not
     * both zero. For example ("0", "0") counts as no coordinates, while ("0", "12.5") counts.
     * Unparseable values are logged and skipped.
     */
    private void updateDistancesAvailable() {
        boolean distancesAvailable = false;
        for (ModuleRecord moduleRecord : getModuleRecords()) {
            String latString = moduleRecord.getFieldValue("latitude");
            String lonString = moduleRecord.getFieldValue("longitude");

            if (TextUtils.isEmpty(latString) || TextUtils.isEmpty(lonString)) {
                continue;
            }

            try {
                Float lat = Float.valueOf(latString);
                Float lng = Float.valueOf(lonString);

                if (lat != null && lng != null) {
                    if (lat.floatValue() != 0 || lng.floatValue() != 0) {
                        distancesAvailable = true;
                        break;
                    }
                }
            } catch (NumberFormatException nfe) {
                Timber.e("Module Record " + moduleRecord.realmGet$_id() + " has invalid lat/long format");
            }
        }

        mDistanceSortAvailable = distancesAvailable && getResources().getBoolean(R.bool.location_monitoring_allowed);
        // The map toggle is suppressed whenever no record has coordinates, whether or not location
        // monitoring is allowed.
        mSuppressMapToggle = !distancesAvailable;
    }

    private void loadData() {
        // The loading dialog is shown only when the record count is above the configured
        // threshold.
        if (getModuleRecords().size() > getResources().getInteger(R.integer.distractor_min_record_count)) {
            showDialog(getString(R.string.alert_loading_title), getString(R.string.alert_loading_message, getArguments().getString("arg_title", "")));
        }

        // Load the adapter after a short delay, then hide the loading dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdapter();
                hideDialog();
            }
        }, 100);
    }

    private void loadAdapter() {
        // The list header shows the module's message. Closing it also clears the stored message,
        // in the temp Realm when arg_use_temp_modules is set and in the main Realm otherwise.
        if (TextUtils.isEmpty(getModule().realmGet$message())) {
            mListHeaderView.setVisibility(View.GONE);
        } else {
            mListHeaderView.setVisibility(View.VISIBLE);
            mListHeaderTextView.setText(getModule().realmGet$message());
            mListHeaderCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListHeaderView.setVisibility(View.GONE);

                    // clear the stored message as well
                    final Module module = getModule();

                    Realm realmToUse;
                    if (getArguments().getBoolean("arg_use_temp_modules")) {
                        realmToUse = DataManager.getInstance().getTempRealm();
                    } else {
                        realmToUse = DataManager.getInstance().getRealm();
                    }

                    if (realmToUse != null) {
                        // The message can only be changed on the managed module inside a Realm
                        // write transaction.
                        realmToUse.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                module.realmSet$message(null);
                            }
                        });
                    }
                }
            });
        }

        // Items are built before the empty check. The status text is shown when there are no
        // records at all or when mAllLocationFiltered is set, with a location-specific message in
        // the second case.
        List<PlainItem> items = createSortedItems();

        if (getModuleRecords().size() == 0 || mAllLocationFiltered) {
            mRvOutputList.setVisibility(View.INVISIBLE);
            mStatusView.setVisibility(View.VISIBLE);

            mStatusView.setText(getString(mAllLocationFiltered ? R.string.output_list_no_entries_location_message :
                    R.string.output_list_no_entries_message, mTitle));
        } else {
            mRvOutputList.setVisibility(View.VISIBLE);
            mStatusView.setVisibility(View.GONE);
        }

        ModuleSetting setting = getModule().getSettingWithKey("show_images");

        // A missing show_images setting means images are shown.
        boolean showImages = setting == null || setting.getBooleanValue();
        // The distance column is shown only when distance sort is selected at the time the adapter
        // is built.
        OutputListAdapter adapter = new OutputListAdapter(getActivity(), items, showImages,
                mSortMenu.get(mSortBySpinner.getSelectedItemPosition()) == SORT_BY_DISTANCE,
                (this instanceof LocationsModuleFragment), // only show addresses if we're in locations module, not output module
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a row that has no adapter position, for example during removal, are
                // ignored.
                int position = mRvOutputList.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                ModuleRecord moduleRecord = ((OutputListAdapter)mRvOutputList.getAdapter()).getModuleRecord(position);

                final String dbName = getArguments().getString("arg_database_name");
                final String moduleId = getArguments().getString("arg_module_id");
                final String rowId = moduleRecord.realmGet$_id();

                // Opening a record first validates its location links: onSuccess shows the record
                // with the module type and temp flag, and onLocked shows the locked message
                // instead.
                LocationLinkManager.getInstance().validateLocationLinks(getActivity(), dbName, moduleId, rowId, new LocationLinkManager.OnLocationValidationListener() {
                    @Override
                    public void onSuccess() {
                        mFragmentEventListener.onShowRecord(null, dbName, moduleId, rowId, getModule().getType(), getArguments().getBoolean("arg_use_temp_modules", false));
                    }

                    @Override
                    public void onLocked(String messageUrl) {
                        showLocationLockedMessage(messageUrl);
                    }
                });
            }
        });

        mRvOutputList.setAdapter(adapter);
    }


    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        // Runs only while attached, because both steps read resources and arguments. Coordinates
        // are rechecked before reloading, since the records may have changed.
        if (isAdded()) {
            updateDistancesAvailable();
            loadData();
        }
    }


    @Override
    public void displaySnackbar(String text) {
        displaySnackbar(mRvOutputList, text);
    }

    @Override
    protected boolean locationServicesRequired() {
        // Returns true only when location monitoring is allowed and either fine location
        // permission is granted or the stored sort preference equals SORT_BY_DISTANCE.
        boolean isLocationMonitoringAvailable = false;

        if(getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            int sortByDistance = SodaSharedPreferences.getInstance().get(getActivity(), "pref_plain_sort_by_index", 0);
            if(ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    sortByDistance == SORT_BY_DISTANCE) {
                isLocationMonitoringAvailable = true;
            }
        }


        return isLocationMonitoringAvailable;
    }

    @Override
    protected void onLocationUpdate() {
        super.onLocationUpdate();

        // Location updates affect the list only while the distance sort is selected.
        if (mSortMenu.get(mSortBySpinner.getSelectedItemPosition()) == SORT_BY_DISTANCE) {
            boolean recalculateDistances = true;

            // only recalculate distances if we've traveled more than the distance set in the config
            if (mLocationUsed != null) {
                float[] results = new float[1];
                Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), mLocationUsed.getLatitude(), mLocationUsed.getLongitude(), results);
                recalculateDistances  = results[0] >= getResources().getInteger(R.integer.location_update_distance_meters_recalculate);
            }

            if (recalculateDistances) {
                List<PlainItem> items = createSortedItems();

                if (getModuleRecords().size() == 0 || mAllLocationFiltered) {
                    mRvOutputList.setVisibility(View.INVISIBLE);
                    mStatusView.setVisibility(View.VISIBLE);

                    mStatusView.setText(getString(mAllLocationFiltered ? R.string.output_list_no_entries_location_message :
                            R.string.output_list_no_entries_message, mTitle));
                } else {
                    mRvOutputList.setVisibility(View.VISIBLE);
                    mStatusView.setVisibility(View.GONE);
                    // The existing adapter is refreshed in place, so its display flags stay as
                    // they were set when it was built.
                    OutputListAdapter adapter = (OutputListAdapter)mRvOutputList.getAdapter();
                    if (adapter != null) {
                        adapter.updateItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onLocationServicesEnabled() {
        super.onLocationServicesEnabled();
        if (isAdded()) {
            startLocationMonitoring();
        }
    }

    @Override
    protected void onLocationServicesNotEnabled() {
        super.onLocationServicesNotEnabled();
        if (isAdded()) {
            //reset to rank sort
            mSortBySpinner.setSelection(0);

            // The alert is shown only when a listener is attached.
            if (mFragmentEventListener != null) {
                mFragmentEventListener.onDisplayAlert(getString(R.string.output_list_location_services_denied_msg));
            }
        }
    }

    @Override
    protected void onLocationPermissionGranted() {
        super.onLocationPermissionGranted();
        if (isAdded()) {
            startLocationMonitoring();
        }
    }

    @Override
    protected void onLocationPermissionDenied() {
        super.onLocationPermissionDenied();
        if (isAdded()) {
            //reset to rank sort
            mSortBySpinner.setSelection(0);

            if (mFragmentEventListener != null) {
                mFragmentEventListener.onDisplayAlert(getString(R.string.output_list_location_permission_denied_msg));
            }
        }
    }

    @Override
    protected void onLocationMonitoringStarted() {
        // For distance sort this is where the first load happens, once monitoring is running.
        if (isAdded()) {
            loadData();
        }
    }

    @Override
    protected List<ModuleRecord> getFilteredModuleRecords() {
        // With a query, records are kept when their name contains the query, ignoring case. Before
        // the menu exists (mSearchView null) or with an empty query, all records pass. Both cases
        // then go through the base class's location filter.
        List<ModuleRecord> toFilter = new ArrayList<>();

        if (mSearchView != null) {
            if (TextUtils.isEmpty(mSearchView.getQuery())) {
                toFilter.addAll(getModuleRecords());
            } else {
                for (ModuleRecord moduleRecord : getModuleRecords()) {
                    String name = moduleRecord.getFieldValue("name");
                    if(name.toLowerCase().contains(mSearchView.getQuery().toString().toLowerCase())) {
                        toFilter.add(moduleRecord);
                    }
                }
            }
        } else {
            toFilter.addAll(getModuleRecords());
        }

        return filterRecordsByLocation(toFilter);
    }

    private List<PlainItem> createSortedItems() {
        List<PlainItem> items = new ArrayList<>();

        final String dbName = getArguments().getString("arg_database_name", null);
        final String moduleId = getArguments().getString("arg_module_id", null);

        // Holds a sort constant from mSortMenu, not the spinner position.
        int selectedIndex = mSortMenu.get(mSortBySpinner.getSelectedItemPosition());
        if(selectedIndex == SORT_BY_RANK) {
            for (ModuleRecord moduleRecord : getFilteredModuleRecords()) {
                // Each record's row is marked disabled when its location-link access type is
                // LOCKED.
                boolean disabled = LocationLinkManager.getInstance().getCurrentAccessType(
                        dbName, moduleId, moduleRecord.realmGet$_id()) == LocationLinkModuleLink.AccessType.LOCKED;

                items.add(new PlainItem(moduleRecord, null, disabled));
            }

            // Ranks are stored as strings and compared through StringUtils.compareAsInteger.
            Collections.sort(items, new Comparator<PlainItem>() {
                @Override
                public int compare(PlainItem item1, PlainItem item2) {
                    String rank1 = item1.getModuleRecord().getFieldValue("rank");
                    String rank2 = item2.getModuleRecord().getFieldValue("rank");

                    return StringUtils.compareAsInteger(rank1, rank2);
                }
            });
        } else if (selectedIndex == SORT_BY_DISTANCE) {
            for(ModuleRecord moduleRecord : getFilteredModuleRecords()) {
                float distance = Float.POSITIVE_INFINITY;

                // Without a last location every distance stays infinite, and since
                // Collections.sort is stable the rows keep their filtered order. mLocationUsed is
                // set to the location these distances were measured from.
                if (mLastLocation != null) {
                    mLocationUsed = mLastLocation;
                    String latitude = moduleRecord.getFieldValue("latitude");

                    String longitude = moduleRecord.getFieldValue("longitude");

                    if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                        try {
                            Float lat = Float.valueOf(latitude);
                            Float lng = Float.valueOf(longitude);
                            if (lat != null && lng != null) {
                                // A (0, 0) pair is treated as missing, the same rule
                                // updateDistancesAvailable uses.
                                if (lat.floatValue() != 0 || lng.floatValue() != 0) {
                                    float[] results = new float[1];
                                    Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), lat.floatValue(), lng.floatValue(), results);
                                    distance = results[0];
                                }
                            }
                        } catch (NumberFormatException nfe) {
                            Timber.e("Module Record " + moduleRecord.realmGet$_id() + " has invalid lat/long format");
                        }
                    }
                }

                boolean disabled = LocationLinkManager.getInstance().getCurrentAccessType(
                        dbName, moduleId, moduleRecord.realmGet$_id()) == LocationLinkModuleLink.AccessType.LOCKED;
                items.add(new PlainItem(moduleRecord, distance, disabled));
            }

            // Float.compare sorts ascending with infinity last; for example distances 1200,
            // infinity and 300 come out as 300, 1200, infinity.
            Collections.sort(items, new Comparator<PlainItem>() {
                @Override
                public int compare(PlainItem item1, PlainItem item2) {
                    final Float distance1 = item1.getDistance();
                    final Float distance2 = item2.getDistance();
                    return Float.compare(distance1, distance2);
                }
            });
        } else if (selectedIndex == SORT_BY_NAME) {
            for (ModuleRecord moduleRecord : getFilteredModuleRecords()) {
                boolean disabled = LocationLinkManager.getInstance().getCurrentAccessType(
                        dbName, moduleId, moduleRecord.realmGet$_id()) == LocationLinkModuleLink.AccessType.LOCKED;

                items.add(new PlainItem(moduleRecord, null, disabled));
            }

            Collections.sort(items, new Comparator<PlainItem>() {
                @Override
                public int compare(PlainItem item1, PlainItem item2){
                     String  name1 = item1.getModuleRecord().getFieldValue("name");
                     String  name2 = item2.getModuleRecord().getFieldValue("name");

                    // String.compareTo is case-sensitive and compares character codes, so "Zoo"
                    // sorts before "apple".
                    return name1.compareTo(name2);
                }
            });
        }

        return items;
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
