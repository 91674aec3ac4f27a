/*
 * Shows an experience module's sub-experiences either as a list or as map markers, and the menu's
 * map toggle switches between the two views. Each sub-experience is locked or unlocked by
 * comparing the ids in its "dependencies" JSON with the set of viewed ids kept in shared
 * preferences under "pref_views_sub-experiences". showSubExperience adds a record's id to that set
 * when it opens content, and the reset dialog removes this module's ids from it. loadAdapter and
 * updateMapMarkers both rebuild their state from that set, so they must run again after it
 * changes. Colors and the background come from the module's settings.
 */
package com.zenrera.soda.views.modules;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Audio;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.SlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.Multimedia.Video;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.utils.MapUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.ImageViewerFragment;
import com.zenrera.soda.views.MapTypeSelectionFragment;
import com.zenrera.soda.views.MediaPlayerFragment;
import com.zenrera.soda.views.PanoramaImageFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Acts as its own map type listener, so the selection dialog can call back into onMapTypeChange
 * once the user picks a layer.
 */
public class ExperienceModuleFragment extends BaseMapModuleFragment implements MapTypeSelectionFragment.MapTypeSelectionChangeListener {

    /**
     * Possible values of a record's "media_type" field; both the row binding and showSubExperience
     * compare them ignoring case.
     */
    public static final String SUB_EXPERIENCE_TYPE_HTML = "html";
    public static final String SUB_EXPERIENCE_TYPE_IMAGES = "images";
    public static final String SUB_EXPERIENCE_TYPE_IMAGE_360 = "image_360";
    public static final String SUB_EXPERIENCE_TYPE_VIDEO = "video";
    public static final String SUB_EXPERIENCE_TYPE_AUDIO = "audio";

    private FrameLayout mContainerView;
    private ImageView mBackgroundView;
    private RecyclerView mRvSubExperienceList;
    private RelativeLayout mSubExperienceView;

    /**
     * Rebuilt by loadAdapter and handed to the adapter as the same list, so an adapter position
     * can index it directly in mOnClickListener.
     */
    private List<SubExperienceItem> mSubExperienceItems;
    /**
     * Comes from the "font_color" setting and stays null when that setting is absent; when it is
     * non-empty it is parsed with Color.parseColor.
     */
    private String mTintColor;
    private String mLockedColor;


    /**
     * Holds this same instance, assigned in onCreateView, so the anonymous click listener can
     * register the fragment as the map type listener.
     */
    protected ExperienceModuleFragment mExperienceModuleFragment;
    protected MapTypeSelectionFragment mMapTypeSelectFragment;

    /**
     * An instance field, so it outlives a recreated view while the fragment object lives;
     * onCreateView reads it to reopen the map even when there is no saved bundle.
     */
    private boolean mMapVisible;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_experience_module, container, false);
        mContainerView = view.findViewById(R.id.container);
        mSubExperienceView = view.findViewById(R.id.sub_experience_view);
        mMapContainerView = view.findViewById(R.id.map_view);
        mMapHeaderView = view.findViewById(R.id.map_header);
        mMapHeaderTextView = view.findViewById(R.id.tv_map_header);
        mMapView = view.findViewById(R.id.map);

        // A bundle saved under "mapState" is handed to the MapView; on a fresh start mMapState
        // keeps whatever value it already has.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mapState")) {
                mMapState = savedInstanceState.getBundle("mapState");
            }
        }

        // MapView needs its lifecycle calls forwarded, starting with onCreate, before getMapAsync
        // is used further down.
        mMapView.onCreate(mMapState);
        mExperienceModuleFragment = this;

        ImageButton imgBtnMapTypeSelect = view.findViewById(R.id.img_btn_change_mode);
        imgBtnMapTypeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing argument leaves the id as an empty string rather than null, and both
                // values are passed to the selection dialog.
                String databaseName = "";
                if (getArguments().containsKey("arg_database_name")) {
                    databaseName = getArguments().getString("arg_database_name");
                }

                String experienceId = "";
                if (getArguments().containsKey("arg_module_id")) {
                    experienceId = getArguments().getString("arg_module_id");
                }

                mMapTypeSelectFragment = MapTypeSelectionFragment.newInstance(ExperienceModuleFragment.this.getString(R.string.map_layers_title),
                        databaseName,
                        experienceId);

                // The dialog reports a change through onMapTypeChange, which reads the stored
                // preference again rather than taking a value.
                mMapTypeSelectFragment.setOnMapTypeChangeListener(mExperienceModuleFragment);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                mMapTypeSelectFragment.show(fragmentTransaction, MapTypeSelectionFragment.TAG);
            }
        });

        mRvSubExperienceList = view.findViewById(R.id.rv_sub_experience_list);
        mRvSubExperienceList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mBackgroundView = view.findViewById(R.id.iv_background);
        ModuleSetting backgroundImageSetting;

        // A configuration change recreates the view, so the background matching the new
        // orientation is picked here each time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backgroundImageSetting = getModule().getSettingWithKey("background_image_landscape");
        } else {
            backgroundImageSetting = getModule().getSettingWithKey("background_image_portrait");
        }

        if (backgroundImageSetting != null) {
            String backgroundImageUrl = backgroundImageSetting.getStringValue();
            if (!TextUtils.isEmpty(backgroundImageUrl)) {
                Picasso.get().load(backgroundImageUrl).into(mBackgroundView);
            }
        }


        // The stored string must be in a form Color.parseColor accepts, such as "#RRGGBB".
        ModuleSetting backgroundColorSetting = getModule().getSettingWithKey("background_color");

        if (backgroundColorSetting != null) {
            String backgroundColor = backgroundColorSetting.getStringValue();
            if (!TextUtils.isEmpty(backgroundColor)) {
                mContainerView.setBackgroundColor(Color.parseColor(backgroundColor));
            }
        }

        // The font and locked colors are only stored here; loadAdapter, called below, passes them
        // to the adapter, so they must be set first.
        ModuleSetting fontColorSetting = getModule().getSettingWithKey("font_color");
        if (fontColorSetting != null) {
            mTintColor = fontColorSetting.getStringValue();
        }

        ModuleSetting lockedColorSetting = getModule().getSettingWithKey("locked_color");
        if (lockedColorSetting != null) {
            mLockedColor = lockedColorSetting.getStringValue();
        }

        mFooterView = view.findViewById(R.id.footer);
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        // Builds the rows and also sets mSuppressMapToggle, depending on whether any record has
        // usable coordinates.
        loadAdapter();

        // Map mode is restored if the instance flag or the saved "mapVisible" value is true; with
        // neither, the layout's default visibility stays. The map is only requested when it is
        // shown.
        if (savedInstanceState != null || mMapVisible) {
            boolean showMap = mMapVisible || (savedInstanceState != null ? savedInstanceState.getBoolean("mapVisible") : false);
            mMapContainerView.setVisibility(showMap ? View.VISIBLE : View.GONE);
            mSubExperienceView.setVisibility(showMap ? View.GONE : View.VISIBLE);

            if (showMap) {
                mMapView.getMapAsync(this);
            }
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.reset_experience, menu);
        MenuItem resetItem = menu.findItem(R.id.action_reset_experience);
        // The undo drawable is set from code rather than the menu resource, through the base class
        // helper.
        setMenuItemIcon(resetItem, ContextCompat.getDrawable(getActivity(), R.drawable.baseline_undo_black_24));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean locationServicesRequired() {
        return false;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reset item is handled here; super is still called so the base class can handle
        // this and every other item.
        if (item.getItemId() == R.id.action_reset_experience) {
            handleReset();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displaySnackbar(String message) {
        // The list view is the anchor, so snackbars appear even while the map is shown and the
        // list is hidden.
        displaySnackbar(mRvSubExperienceList, message);
    }
    @Override
    public void onMapTypeChange() {
        // The map type is stored per module id. "SATELLITE" selects the hybrid type, and any other
        // value, including the "DEFAULT" fallback, selects normal. Nothing happens if the map is
        // not ready yet.
        String prefKey = SodaSharedPreferences.keyWithSuffix("pref_map_type_value",
                getArguments().getString("arg_module_id"));
        String value = SodaSharedPreferences.getInstance().get(getActivity(), prefKey, "DEFAULT");

        if (mMap != null) {
            if (value.equals("SATELLITE")) {
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    @Override
    protected void handleMapToggle(MenuItem item) {
        // List visibility decides the direction. The map is requested again each time it is shown,
        // and mMapVisible records the mode so a recreated view can restore it.
        if (mSubExperienceView.getVisibility() == View.VISIBLE) {
            mSubExperienceView.setVisibility(View.GONE);
            mMapContainerView.setVisibility(View.VISIBLE);
            mMapVisible = true;
            mMapView.getMapAsync(this);

        } else {
            mSubExperienceView.setVisibility(View.VISIBLE);
            mMapContainerView.setVisibility(View.GONE);
            mMapVisible = false;
        }

        super.handleMapToggle(item);

    }

    @Override
    protected void updateMapMarkers(boolean centerMap, boolean addCurrentLocation) {
        // Three icons: the marker color for the one highlighted item, gray for the others, and a
        // gray lock for locked items. They are built even when the map is null.
        Bitmap iconBitmap = MapUtils.createMapMarkerIcon(getActivity(),
                ContextCompat.getDrawable(getActivity(), R.drawable.baseline_place_black_24),
                ContextCompat.getColor(getActivity(), R.color.mapMarkerColor));
        Bitmap viewedIconBitmap = MapUtils.createMapMarkerIcon(getActivity(),
                ContextCompat.getDrawable(getActivity(), R.drawable.baseline_place_black_24),
                ContextCompat.getColor(getActivity(), R.color.iOSGrayColor));

        Bitmap lockedIconBitmap = MapUtils.createMapMarkerIcon(getActivity(),
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_white_24dp),
                ContextCompat.getColor(getActivity(), R.color.iOSGrayColor));
        Bitmap icon;

        if (mMap != null) {
            // All markers are removed first, so every call redraws from the current records and
            // viewed set.
            mMap.clear();

            Set<String> subExperienceIds = SodaSharedPreferences.getInstance().get(
                    getActivity(), "pref_views_sub-experiences", new HashSet<String>());

            List<Marker> markers = new ArrayList<>();

            // Cleared after the first match, so at most one marker is highlighted. Example: A is
            // viewed, B locked, C and D unlocked and unviewed; only C gets the colored icon and an
            // open info window, and D is gray.
            boolean enableInfoWindow = true;
            for (ModuleRecord moduleRecord : getFilteredModuleRecords()) {
                boolean subExperienceLocked = subExperienceLocked(moduleRecord, subExperienceIds);
                boolean viewed = subExperienceIds.contains(moduleRecord.realmGet$_id());

                // highlight only the first unlocked sub-experience not yet viewed
                boolean showInfoWindow = enableInfoWindow && !subExperienceLocked && !viewed;
                if (showInfoWindow) {
                    enableInfoWindow = false;
                    icon = iconBitmap;
                } else {
                    icon = viewedIconBitmap;
                }

                // A locked record always gets the lock icon, and its title is wrapped by a format
                // string, whatever was chosen above.
                String name = moduleRecord.getFieldValue("name");
                if (subExperienceLocked) {
                    name = getString(R.string.locked_map_marker_info, name);
                    icon = lockedIconBitmap;
                }

                String locationLatStr = moduleRecord.getFieldValue("latitude");
                String locationLngStr = moduleRecord.getFieldValue("longitude");

                // Blank, unparsable or exactly (0, 0) coordinates add no marker. The highlight
                // flag was already cleared above, so if the highlighted record lacks coordinates,
                // no marker is highlighted.
                if (!TextUtils.isEmpty(locationLatStr) && !TextUtils.isEmpty(locationLngStr)) {

                    try {
                        Float locationLat = Float.valueOf(locationLatStr);
                        Float locationLng = Float.valueOf(locationLngStr);

                        if (locationLat != null && locationLng != null && (locationLat != 0 || locationLng != 0)) {
                            LatLng location = new LatLng(Double.valueOf(locationLat), Double.valueOf(locationLng));

                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(location)
                                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                                    .title(name));

                            // The record travels with the marker, so handleInfoWindowClick can
                            // recover it from the tag.
                            marker.setTag(moduleRecord);
                            markers.add(marker);

                            if (showInfoWindow) {
                                marker.showInfoWindow();
                            }
                        }
                    } catch (NumberFormatException ex) {
                        // A record with bad numbers is only logged, and it is counted as missing
                        // in the header below.
                        Timber.e("Module Record " + moduleRecord.realmGet$_id() + " has invalid lat/long format");
                    }
                }

            }

            // With two or more markers the camera fits their bounds with 100 px padding; with one
            // it zooms to level 14 on it. With none it moves to a fixed coordinate at zoom 2, but
            // only when addCurrentLocation is true; reset passes false, so the camera stays put.
            if (centerMap) {
                if (markers.size() > 1) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : markers) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();

                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } else if (markers.size() == 1) {
                    Marker marker = markers.get(0);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
                }

                if (markers.size() == 0 && addCurrentLocation) {
                    // no markers: fall back to a fixed, zoomed-out view
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(49.18585, -123.1437543),
                            2.0f));
                }
            }

            // Records without a marker. Example: 5 filtered records and 3 markers give 2, which
            // selects the plural string; 1 selects the singular one, and 0 hides the header.
            int numRemaining = getFilteredModuleRecords().size() - markers.size();
            if (numRemaining > 0) {
                mMapHeaderTextView.setText(getString(numRemaining == 1 ? R.string.location_missing_location : R.string.location_missing_locations, numRemaining));
                mMapHeaderView.setVisibility(View.VISIBLE);
            } else {
                mMapHeaderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void handleInfoWindowClick(Marker marker) {
        // The viewed set is read again because it may have changed since the markers were drawn;
        // clicks on a still locked record do nothing.
        ModuleRecord moduleRecord = (ModuleRecord)marker.getTag();
        Set<String> subExperienceIds = SodaSharedPreferences.getInstance().get(
                getActivity(), "pref_views_sub-experiences", new HashSet<String>());

        boolean subExperienceLocked = subExperienceLocked(moduleRecord, subExperienceIds);
        if (!subExperienceLocked) {
            showSubExperience(moduleRecord);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it gets everything through its
     * constructor, and either color may be null.
     */
    private static class SubExperienceAdapter extends RecyclerView.Adapter<SubExperienceAdapter.ViewHolder> {

        private List<SubExperienceItem> mItems;
        private Context mContext;
        private String mTintColor;
        private String mLockedColor;
        private View.OnClickListener mClickListener;

        public SubExperienceAdapter(Context context, String tintColor,
                                    String lockedColor, List<SubExperienceItem> items,
                                    View.OnClickListener clickListener) {
            mTintColor = tintColor;
            mLockedColor = lockedColor;
            mItems = items;
            mContext = context;
            mClickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sub_experience, parent, false);
            // Every row shares one listener; the fragment works out which row was clicked from the
            // view's adapter position.
            view.setOnClickListener(mClickListener);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SubExperienceItem item = mItems.get(position);
            ModuleRecord moduleRecord = item.getModuleRecord();

            // Rows are recycled, so the text and icon colors are set on every bind; the title and
            // play button colors are set in both branches further down.
            if (!TextUtils.isEmpty(mTintColor)) {
                holder.mediaInfo.setTextColor(Color.parseColor(mTintColor));
                holder.description.setTextColor(Color.parseColor(mTintColor));
                holder.mediaType.setColorFilter(Color.parseColor(mTintColor));
            }

            String mediaType = null;
            Video video = null;
            Audio audio = null;
            if (moduleRecord != null) {

                // Video and audio JSON are parsed for every record, whatever its media type. A
                // parse failure is logged and leaves the value null, and Gson also gives null for
                // null input.
                mediaType = moduleRecord.getFieldValue("media_type");
                String videoJson = moduleRecord.getFieldValue("video");
                try {
                    video = new Gson().fromJson(videoJson, Video.class);
                } catch (Throwable t) {
                    Timber.w(t.getLocalizedMessage() + " - Video field contains invalid JSON: " + videoJson);
                }

                String audioJson = moduleRecord.getFieldValue("audio");
                try {
                    audio = new Gson().fromJson(audioJson, Audio.class);
                } catch (Throwable t) {
                    Timber.w(t.getLocalizedMessage() + " - Audio field contains invalid JSON: " + audioJson);
                }


                holder.title.setText(moduleRecord.getFieldValue("name"));

                // A media type that matches none of these leaves the image a recycled row already
                // had.
                if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_AUDIO)) {
                    holder.mediaType.setImageResource(R.drawable.ic_headset_black_24dp);
                } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_VIDEO)) {
                    holder.mediaType.setImageResource(R.drawable.ic_videocam_black_24dp);
                } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_IMAGES)) {
                    holder.mediaType.setImageResource(R.drawable.ic_photo_camera_black_24dp);
                } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_IMAGE_360)) {
                    holder.mediaType.setImageResource(R.drawable.ic_panorama_horizontal_black_24dp);
                } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_HTML)) {
                    holder.mediaType.setImageResource(R.drawable.ic_web_black_24dp);
                }

                holder.mediaInfo.setText(moduleRecord.getFieldValue("media_description"));
                holder.description.setText(moduleRecord.getFieldValue("description"));
            }

            // A locked row shows only its title and a lock icon, in the locked color or, without
            // one, the app's disabledColor.
            if (item.isLocked()) {
                holder.playButton.setImageResource(R.drawable.ic_lock_white_24dp);
                holder.thumbnailContainer.setVisibility(View.GONE);
                holder.mediaLayout.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(mLockedColor)) {
                    holder.title.setTextColor(Color.parseColor(mLockedColor));
                    holder.playButton.setColorFilter(Color.parseColor(mLockedColor));

                } else {
                    holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.disabledColor));
                    holder.playButton.setColorFilter(ContextCompat.getColor(mContext, R.color.disabledColor));
                }

            } else {
                // Only audio and video rows with a valid image URL show a thumbnail; images, 360
                // and html rows never do.
                boolean thumbnailVisible = true;
                if (mediaType != null) {
                    if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_AUDIO)
                            && audio != null && URLUtil.isValidUrl(audio.image_url)) {

                        Picasso.get().load(audio.image_url).into(holder.thumbnail);
                    } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_VIDEO)
                            && video != null && URLUtil.isValidUrl(video.image_url)) {
                        Picasso.get().load(video.image_url).into(holder.thumbnail);
                    } else  {
                        thumbnailVisible = false;
                    }
                } else {
                    thumbnailVisible = false;
                }

                holder.thumbnailContainer.setVisibility(thumbnailVisible ? View.VISIBLE : View.GONE);


                // Viewed rows show a replay icon and unviewed ones a play icon, based on the flag
                // captured when the list was built.
                holder.playButton.setImageResource(item.isViewed() ?
                        R.drawable.ic_replay_white_24dp : R.drawable.ic_play_arrow_white_24dp);
                holder.mediaLayout.setVisibility(View.VISIBLE);
                // The description was set from the record above, so an empty field hides the view
                // instead of leaving a blank gap.
                holder.description.setVisibility(TextUtils.isEmpty(holder.description.getText()) ? View.GONE : View.VISIBLE);

                if (!TextUtils.isEmpty(mTintColor)) {
                    holder.title.setTextColor(Color.parseColor(mTintColor));
                    holder.playButton.setColorFilter(Color.parseColor(mTintColor));
                } else {
                    // Without a font color, unlocked rows fall back to black rather than to the
                    // locked or disabled color.
                    holder.title.setTextColor(Color.BLACK);
                    holder.playButton.setColorFilter(Color.BLACK);
                }

            }

        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public ModuleRecord getModuleRecord(int position) {
            return mItems.get(position).getModuleRecord();
        }

        /**
         * Looks up the row's views once from item_sub_experience, so binding does not search the
         * view tree each time.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            ImageView playButton;
            ConstraintLayout thumbnailContainer;
            ImageView thumbnail;
            LinearLayout mediaLayout;
            ImageView mediaType;
            TextView mediaInfo;
            TextView description;

            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.tv_title);
                playButton = view.findViewById(R.id.iv_play);
                thumbnailContainer = view.findViewById(R.id.cl_image);
                thumbnail = view.findViewById(R.id.iv_thumbnail);
                mediaLayout = view.findViewById(R.id.ll_media);
                mediaType = view.findViewById(R.id.iv_media_type);
                mediaInfo = view.findViewById(R.id.tv_media_info);
                description = view.findViewById(R.id.tv_description);
            }
        }
    }

    /**
     * A snapshot of a record's lock and viewed state taken in loadAdapter; it does not change
     * until loadAdapter runs again.
     */
    private class SubExperienceItem {
        private ModuleRecord mModuleRecord;
        private boolean mLocked;
        private boolean mViewed;

        public SubExperienceItem(ModuleRecord moduleRecord, boolean locked, boolean viewed) {
            mModuleRecord = moduleRecord;
            mLocked = locked;
            mViewed = viewed;
        }

        public ModuleRecord getModuleRecord() {
            return mModuleRecord;
        }

        public boolean isLocked() {
            return mLocked;
        }

        public boolean isViewed() {
            return mViewed;
        }
    }

    /**
     * Nothing happens unless canDisplayDialog allows a dialog for the current activity.
     */
    private void handleReset() {
        if (canDisplayDialog(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.alert_reset_experience_title));
            builder.setMessage(R.string.alert_reset_experience_message);
            builder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the ids of this module's filtered records are removed, so other
                    // modules' entries in the shared set stay.
                    Set<String> subExperienceIds = SodaSharedPreferences.getInstance().get(
                            getActivity(), "pref_views_sub-experiences", new HashSet<String>());

                    for (ModuleRecord moduleRecord : getFilteredModuleRecords()) {
                        if (subExperienceIds.contains(moduleRecord.realmGet$_id())) {
                            subExperienceIds.remove(moduleRecord.realmGet$_id());
                        }
                    }

                    SodaSharedPreferences.getInstance().put(
                            getActivity(), "pref_views_sub-experiences", subExperienceIds);


                    // The list and markers are rebuilt so that lock icons and highlights reflect
                    // the cleared ids; false keeps the camera where it is if no marker is left.
                    loadAdapter();
                    updateMapMarkers(true, false);

                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }



    /**
     * The position can be NO_POSITION while a row is being removed or rebound, so those clicks are
     * dropped. Otherwise it indexes mSubExperienceItems, the same list the adapter shows.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemPosition = mRvSubExperienceList.getChildAdapterPosition(v);
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            SubExperienceItem subExperienceItem = mSubExperienceItems.get(itemPosition);

            if (!subExperienceItem.isLocked()) {
                ModuleRecord moduleRecord = subExperienceItem.getModuleRecord();
                showSubExperience(moduleRecord);
            }
        }
    };

    /**
     * Builds a content fragment based on the record's media type. On success the record is marked
     * viewed and the fragment is opened; on failure the user gets a snackbar.
     */
    private void showSubExperience(ModuleRecord moduleRecord) {

        String moduleTitle = null;
        String htmlSharedElement = null;
        String html360MediaUrl = null;
        String mediaType = null;
        BaseModuleFragment newFragment = null;

        if (moduleRecord != null) {
            mediaType = moduleRecord.getFieldValue("media_type");
            moduleTitle = moduleRecord.getFieldValue("name");

            // The record's "media_type" is compared ignoring case; a type that matches none of the
            // branches leaves newFragment null.
            if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_AUDIO)) {
                String audioJson = moduleRecord.getFieldValue("audio");
                Audio audio = null;
                try {
                    audio = new Gson().fromJson(audioJson, Audio.class);
                } catch (Throwable t) {
                    Timber.w(t.getLocalizedMessage() + " - Audio field contains invalid JSON: " + audioJson);
                }

                if (audio != null) {
                    // Audio passes its image URL to the player, and video passes null for the
                    // image.
                    newFragment = MediaPlayerFragment.newInstance(moduleTitle, audio.media_url, audio.image_url);
                }

            } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_VIDEO)) {
                String videoJson = moduleRecord.getFieldValue("video");
                Video video = null;
                try {
                    video = new Gson().fromJson(videoJson, Video.class);
                } catch (Throwable t) {
                    Timber.w(t.getLocalizedMessage() + " - Video field contains invalid JSON: " + videoJson);
                }
                if (video != null) {
                    newFragment = MediaPlayerFragment.newInstance(moduleTitle, video.media_url, null);
                }

            } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_IMAGES)) {
                // The photos JSON is parsed as a SlideShow only to reject bad input; the raw
                // string is what the viewer gets.
                String photosJson = moduleRecord.getFieldValue("photos");
                if (!TextUtils.isEmpty(photosJson)) {
                    try {
                        // parsed only to validate the JSON
                        new Gson().fromJson(photosJson, SlideShow.class);
                        newFragment = ImageViewerFragment.newInstance(photosJson);
                    } catch (Throwable t) {
                        Timber.w(t.getLocalizedMessage() + " - Photos field contains invalid JSON: " + photosJson);
                    }
                }
            } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_HTML)) {
                // Expects an object with a string "content". A non-object root or a missing key
                // throws a RuntimeException, which is caught, so every failure ends in the single
                // warning below.
                String htmlJson = moduleRecord.getFieldValue("html");
                if (!TextUtils.isEmpty(htmlJson)) {
                    JsonParser parser = new JsonParser();
                    try {
                        JsonElement mJson = parser.parse(htmlJson);

                        if (mJson != null) {
                            JsonObject jsonObject = mJson.getAsJsonObject();
                            if (jsonObject != null) {
                                htmlSharedElement = jsonObject.get("content").getAsString();
                                if (!TextUtils.isEmpty(htmlSharedElement)) {
                                    newFragment = WebModuleFragment.newInstance(moduleTitle, htmlSharedElement);
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // newFragment stays null, so the warning below is logged
                    }

                    if (newFragment == null) {
                        Timber.w("Html field contains invalid JSON: " + htmlJson);
                    }
                }
            } else if (mediaType.equalsIgnoreCase(SUB_EXPERIENCE_TYPE_IMAGE_360)) {
                // Same shape as the html branch, but it reads the string "media_url" for the
                // panorama viewer.
                String json360 = moduleRecord.getFieldValue("image_360");
                if (!TextUtils.isEmpty(json360)) {
                    JsonParser parser = new JsonParser();
                    try {
                        JsonElement mJson = parser.parse(json360);

                        if (mJson != null) {
                            JsonObject jsonObject = mJson.getAsJsonObject();
                            if (jsonObject != null) {
                                html360MediaUrl = jsonObject.get("media_url").getAsString();
                                if (!TextUtils.isEmpty(html360MediaUrl)) {
                                    newFragment = PanoramaImageFragment.newInstance(html360MediaUrl);
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // newFragment stays null, so the warning below is logged
                    }

                    if (newFragment == null) {
                        Timber.w("Image 360 field contains invalid JSON: " + json360);
                    }
                }
            }
        }

        // The id is stored before navigating. Any record that lists it in "dependencies" unlocks
        // the next time the list or markers are rebuilt.
        if (newFragment != null) {
            Set<String> subExperienceIds = SodaSharedPreferences.getInstance().get(
                    getActivity(), "pref_views_sub-experiences", new HashSet<String>());
            subExperienceIds.add(moduleRecord.realmGet$_id());
            SodaSharedPreferences.getInstance().put(
                    getActivity(), "pref_views_sub-experiences", subExperienceIds);

            mFragmentEventListener.onNewFragment(newFragment, null, true);
        } else {
            // The generic text is used when the record or its title is missing; otherwise the
            // title is put into the message.
            String message = getString(R.string.general_no_content_generic);
            if (!TextUtils.isEmpty(moduleTitle)) {
                message = getString(R.string.general_no_content, moduleTitle);
            }
            displaySnackbar(message);
        }
    }

    /**
     * Recreates the items and a new adapter from the current viewed set, so it is called again
     * after any change to that set.
     */
    private void loadAdapter() {
        mSubExperienceItems = new ArrayList<>();
        Set<String> subExperienceIds = SodaSharedPreferences.getInstance().get(
                getActivity(), "pref_views_sub-experiences", new HashSet<String>());

        // Starts out suppressed and is cleared as soon as one record has usable coordinates; after
        // that, later records skip the coordinate check. With no such record the map toggle stays
        // suppressed.
        mSuppressMapToggle = true;
        for (ModuleRecord moduleRecord : getFilteredModuleRecords()) {
            boolean subExperienceLocked = subExperienceLocked(moduleRecord, subExperienceIds);
            boolean viewed = subExperienceIds.contains(moduleRecord.realmGet$_id());
            if (mSuppressMapToggle) {
                String locationLatStr = moduleRecord.getFieldValue("latitude");
                String locationLngStr = moduleRecord.getFieldValue("longitude");

                if (!TextUtils.isEmpty(locationLatStr) && !TextUtils.isEmpty(locationLngStr)) {

                    try {
                        Float locationLat = Float.valueOf(locationLatStr);
                        Float locationLng = Float.valueOf(locationLngStr);

                        // Uses the same rule as updateMapMarkers, so the toggle is offered only
                        // when at least one marker could appear.
                        if (locationLat != null && locationLng != null && (locationLat != 0 || locationLng != 0)) {
                            mSuppressMapToggle = false;
                        }
                    } catch (NumberFormatException ex) {
                        Timber.e("Module Record " + moduleRecord.realmGet$_id() + " has invalid lat/long format");
                    }
                }
            }

            mSubExperienceItems.add(new SubExperienceItem(moduleRecord, subExperienceLocked, viewed));
        }


        // A fresh adapter replaces the old one, rebinding every row instead of updating items in
        // place.
        SubExperienceAdapter adapter = new SubExperienceAdapter(getActivity(), mTintColor, mLockedColor,
                mSubExperienceItems, mOnClickListener);
        mRvSubExperienceList.setAdapter(adapter);
    }

    /**
     * "dependencies" is read as a JSON array of ids. The record is locked if any listed id is
     * missing from the viewed set. Example: ["a","b"] with viewed {"a"} is locked. A null or empty
     * field parses to null, which means unlocked.
     */
    private boolean subExperienceLocked(ModuleRecord moduleRecord,
                                        Set<String> subExperienceIds) {

        boolean subExperienceLocked = false;

        String dependenciesJson = moduleRecord.getFieldValue("dependencies");

        Type type = new TypeToken<List<String>>(){}.getType();
        List<String> dependenciesList = new Gson().fromJson(dependenciesJson, type);

        if (dependenciesList != null) {
            for (String dependencyId : dependenciesList) {
                if (!subExperienceIds.contains(dependencyId)) {
                    subExperienceLocked = true;
                    break;
                }
            }
        }

        return subExperienceLocked;
    }

}
