/*
 * Keeps the device's stored location links in step with the entity data, registers geofences and
 * beacon regions for them, and decides whether a module, record or category is shown normally,
 * locked or hidden. The shared state lives in SodaSharedPreferences: a set of active link IDs that
 * geofence and beacon transitions change, a set of latched IDs that access checks add to and that
 * end times and deletions remove from, and a set of links still waiting for a delayed
 * notification. processEntityData diffs stored links against the entity records, deletes stale
 * ones and their geofences, then createLocationLinks saves and registers the rest and reschedules
 * the start and end runnables. Each state change ends in a local broadcast so listeners can
 * refresh icons and filtered content.
 */
package com.zenrera.soda.data;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkMonitoringSettings;
import com.zenrera.soda.data.model.locationlinks.LocationLinkNotification;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.services.GeofenceBroadcastReceiver;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.NotificationUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.SodaApp;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

import timber.log.Timber;

/**
 * Singleton whose methods share one Handler, one geofencing client and one cached PendingIntent,
 * so every caller must go through getInstance rather than build its own copy.
 */
public class LocationLinkManager {
    /**
     * Created eagerly when the class loads, so the constructor runs at that point: it reads the
     * application context through SodaApp.get() and also posts runnables for links that are
     * already stored.
     */
    private static LocationLinkManager ourInstance = new LocationLinkManager();

    public static LocationLinkManager getInstance() {
        return ourInstance;
    }

    /**
     * Extra keys of the ACTION_LOCATION_LINK_SHOW_NOTIFICATION broadcast; title, message and ID
     * are put only when non-empty, while the transition code is always put.
     */
    public static final String ARG_LOCATION_LINK_TRANSITION = "location_link_transition";
    public static final String ARG_LOCATION_LINK_TITLE = "location_link_title";
    public static final String ARG_LOCATION_LINK_MESSAGE = "location_link_message";
    public static final String ARG_LOCATION_LINK_ID = "location_link_id";

    /**
     * Sent by handleInRegionNotification and handleTransitionNotification with the title, message,
     * ID and transition extras above.
     */
    public static final String ACTION_LOCATION_LINK_SHOW_NOTIFICATION = "action_location_link_show_notification";
    /**
     * Sent with no extras by broadcastTransitionOccurred whenever active, latched or scheduled
     * state may have changed what content is accessible.
     */
    public static final String ACTION_LOCATION_LINK_TRANSITION_OCCURRED = "action_location_link_transition_occurred";
    /**
     * Passed on when a geofence transition is neither enter nor exit; handleTransitionNotification
     * then treats it as not EXIT, yet logs it with the text "EXIT".
     */
    public static int LOCATION_LINK_TRANSITION_UNDEFINED = 0;
    /**
     * ENTER and EXIT reuse the Geofence values so raw geofence transition codes and these codes
     * can be compared directly.
     */
    public static int LOCATION_LINK_TRANSITION_ENTER = Geofence.GEOFENCE_TRANSITION_ENTER; // 1
    public static int LOCATION_LINK_TRANSITION_EXIT = Geofence.GEOFENCE_TRANSITION_EXIT; // 2
    /**
     * Runs the delayed start and end runnables; handleLocationLinkScheduling clears every callback
     * and message on it, so posting anything else to this handler would be lost on the next
     * reschedule.
     */
    private Handler mLocationLinkSchedulingHandler;
    /**
     * Keyed by location link ID and replaced with new empty maps on each reschedule; a second link
     * with the same ID overwrites the entry while both runnables stay posted.
     */
    private Map<String, Runnable> mLocationLinkStartRunnables = new HashMap<>();
    private Map<String, Runnable> mLocationLinkEndRunnables = new HashMap<>();

    /**
     * Application context held for the lifetime of the singleton; used for preferences, resources,
     * the geofence PendingIntent and local broadcasts.
     */
    private Context mContext;
    /**
     * Holds only the geofences built in the latest createLocationLinks call; getGeofencingRequest
     * reads it, so it must be filled before a request is built.
     */
    private List<Geofence> mGeofenceList;
    /**
     * Built once by getGeofencePendingIntent and reused, so add and later requests all point at
     * the same receiver intent.
     */
    private PendingIntent mGeofencePendingIntent;

    private GeofencingClient mGeofencingClient;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Callback for validateLocationLinks: onSuccess when access resolves to NONE or NORMAL,
     * otherwise onLocked with the first locked message of an inactive link, which is null when
     * none has one.
     */
    public interface OnLocationValidationListener {
        void onSuccess();

        void onLocked(String message);
    }

    private LocationLinkManager() {
        mLocationLinkSchedulingHandler = new Handler();

        mContext = SodaApp.get().getApplicationContext();
        mGeofencingClient = LocationServices.getGeofencingClient(mContext);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        // Schedules start and end runnables for links saved earlier as soon as the singleton
        // exists, before any new entity data has been processed.
        handleLocationLinkScheduling();
    }

    /**
     * Rebuilds the whole list from the entity records on each call; true when at least one record
     * has a non-empty ID and an active flag that reads true.
     */
    public boolean entityDataContainsLocationLinks() {
        return getEntityLocationLinks().size() > 0;
    }

    /**
     * Same parse as above, then counts only links whose monitoring type is GEOFENCE.
     */
    public boolean entityDataContainsGeofenceLocationLinks() {
        return getEntityGeofenceLocationLinks().size() > 0;
    }

    /**
     * Checks the links already stored through DataManager, not the entity data, so it can differ
     * from entityDataContainsGeofenceLocationLinks until processEntityData has run.
     */
    public boolean hasGeofenceLocationLinks() {
        List<LocationLink> locationLinks = DataManager.getInstance().getGeofenceLocationLinks();
        return locationLinks.size() > 0;
    }

    public boolean hasBeaconLocationLinks() {
        List<LocationLink> locationLinks = DataManager.getInstance().getBeaconLocationLinks();
        return locationLinks.size() > 0;
    }

    /**
     * Syncs stored links with the entity data: trims per-entity silence and snooze preferences,
     * splits links into delete and add lists, clears state for deleted ones, removes their
     * geofences and then creates the new ones. The add step may run later on a geofencing callback
     * rather than before this method returns.
     */
    public void processEntityData(Context context) {
        // Determine which Location Links are new, updated, and removed
        String entityId = SodaApp.get().getString(R.string.entity_id);
        // Falls back to the default entity ID from resources; the silenced and snoozed keys get
        // this ID as suffix so each target entity keeps its own lists.
        String selectedEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", entityId);

        // Clean up silenced location links
        Set<String> silencedLocationLinksIds = new HashSet<>();
        String silencedLinksKey = SodaSharedPreferences.keyWithSuffix("pref_silenced_location_links", selectedEntityId);
        silencedLocationLinksIds = SodaSharedPreferences.getInstance().get(context, silencedLinksKey, silencedLocationLinksIds);
        Map<String, String> snoozedLocationLinkMap = new HashMap<>();
        String snoozedLinksKey = SodaSharedPreferences.keyWithSuffix("pref_snoozed_location_link_map", selectedEntityId);
        snoozedLocationLinkMap = SodaSharedPreferences.getInstance().get(context, snoozedLinksKey, snoozedLocationLinkMap);

        List<ModuleRecord> moduleRecords = DataManager.getInstance().getEntityData().realmGet$location_links();

        // Check silenced/snoozed location links against the entity records
        if (moduleRecords != null && moduleRecords.size() > 0) {
            for (ModuleRecord moduleRecord : moduleRecords) {
                if (!TextUtils.isEmpty(moduleRecord.realmGet$_id())) {

                    if (!silencedLocationLinksIds.contains(moduleRecord.realmGet$_id())) {
                        silencedLocationLinksIds.remove(moduleRecord.realmGet$_id());
                    }

                    if (!snoozedLocationLinkMap.keySet().contains(moduleRecord.realmGet$_id())) {
                        snoozedLocationLinkMap.remove(moduleRecord.realmGet$_id());
                    }
                }
            }
        }

        // Writes both collections back under the same per-entity keys read above.
        SodaSharedPreferences.getInstance().put(context, silencedLinksKey, silencedLocationLinksIds);
        SodaSharedPreferences.getInstance().put(context, snoozedLinksKey, snoozedLocationLinkMap);

        // Stored links come from DataManager, latest links are parsed fresh from the entity
        // records and filtered to active ones.
        List<LocationLink> locationLinks = DataManager.getInstance().getLocationLinks();
        List<LocationLink> latestLocationLinkList = getEntityLocationLinks();

        // Both lists start as full copies; the loop below removes matched items so what remains is
        // exactly the stale and the new links.
        List<LocationLink> locationLinksToDelete = new ArrayList<>();
        locationLinksToDelete.addAll(locationLinks);

        List<LocationLink> locationLinksToAdd = new ArrayList<>();
        locationLinksToAdd.addAll(latestLocationLinkList);

        // Existing items in both lists will be removed (unchanged and do not need to be added)
        for (LocationLink locationLink : locationLinks) {
            for (LocationLink latestLocationLink : latestLocationLinkList) {
                if (locationLink.equals(latestLocationLink)) {
                    locationLinksToDelete.remove(locationLink);
                    locationLinksToAdd.remove(latestLocationLink);
                }
            }
        }

        // Remove unused active location links by ID
        Set<String> activeLocationLinks = new HashSet<String>();
        // Unlike the silenced and snoozed data, the active and latched sets use fixed keys with no
        // entity suffix.
        activeLocationLinks = SodaSharedPreferences.getInstance().get(context, "pref_active_location_links", activeLocationLinks);
        Set<String> latchedLocationLinks = new HashSet<String>();
        latchedLocationLinks = SodaSharedPreferences.getInstance().get(context, "pref_latched_location_links", latchedLocationLinks);

        // Drops each deleted link's ID from the active and latched sets and cancels its
        // notification, so an updated link that is re-added starts inactive and unlatched until a
        // new transition or access check.
        for (LocationLink locationLink : locationLinksToDelete) {
            if (!TextUtils.isEmpty(locationLink.realmGet$id())) {
                activeLocationLinks.remove(locationLink.realmGet$id());
            }
            if (!TextUtils.isEmpty(locationLink.realmGet$id())) {
                latchedLocationLinks.remove(locationLink.realmGet$id());
            }
            NotificationUtils.cancelLocationLinkNotification(locationLink.realmGet$id(), locationLink.realmGet$name());
        }

        SodaSharedPreferences.getInstance().put(context, "pref_active_location_links", activeLocationLinks);
        SodaSharedPreferences.getInstance().put(context, "pref_latched_location_links", latchedLocationLinks);

        List<String> geofenceIntentsToRemove = new ArrayList<>();
        // Only GEOFENCE links need removal from the geofencing client; geofence request IDs equal
        // link IDs (see createLocationLinks), so the IDs can be passed as they are.
        for (LocationLink locationLink : locationLinksToDelete) {
            if (!TextUtils.isEmpty(locationLink.realmGet$id())) {
                if (locationLink.getMonitoringType() == LocationLink.MonitoringType.GEOFENCE) {
                    geofenceIntentsToRemove.add(locationLink.realmGet$id());
                }
            }
        }

        // Remove LocationLinks that were removed from the EntityData
        Timber.d("LOCATION LINKS: Deleting " + locationLinksToDelete.size() + " removed/updated location links");
        // The database delete happens before the asynchronous geofence removal finishes, so a
        // transition arriving in between finds no stored link and is only logged by
        // handleGeofenceUpdate.
        DataManager.getInstance().deleteLocationLinks(locationLinksToDelete);

        // Remove the Geofences for the LocationLinks that were removed
        if (geofenceIntentsToRemove.size() > 0) {
            // createLocationLinks is called from both the success and the failure listener, so new
            // links are still saved and registered when geofence removal fails.
            mGeofencingClient.removeGeofences(geofenceIntentsToRemove)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Timber.d("LOCATION LINKS: Geofences removed");

                        // Create the remaining Location Links
                        createLocationLinks(locationLinksToAdd);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Timber.e(e, "LOCATION LINKS: Failed to removed geofences");

                        // Create the remaining Location Links
                        createLocationLinks(locationLinksToAdd);
                    }
                });
        } else {
            // Create the remaining Location Links
            createLocationLinks(locationLinksToAdd);
        }
    }


    /**
     * Turns each entity record with a non-empty ID into an unsaved LocationLink. Optional fields
     * are set only when the record has them; each JSON field is parsed on its own, so bad JSON in
     * one is logged and leaves just that field unset while the link is still added.
     */
    private List<LocationLink> getEntityLocationLinks() {
        List<ModuleRecord> moduleRecords = DataManager.getInstance().getEntityData().realmGet$location_links();
        List<LocationLink> locationLinks = new ArrayList<>();

        if (moduleRecords != null) {
            for (ModuleRecord moduleRecord : moduleRecords) {
                if (!TextUtils.isEmpty(moduleRecord.realmGet$_id())) {
                    LocationLink locationLink = new LocationLink();
                    locationLink.realmSet$id(moduleRecord.realmGet$_id());
                    locationLink.realmSet$name(moduleRecord.getFieldValue("name"));
                    if (moduleRecord.hasFieldValue("active")) {
                        locationLink.realmSet$active(StringUtils.booleanValue(moduleRecord.getFieldValue("active")));
                    }
                    if (moduleRecord.hasFieldValue("latch_on_access")) {
                        locationLink.realmSet$latchOnAccess(StringUtils.booleanValue(moduleRecord.getFieldValue("latch_on_access")));
                    }
                    if (moduleRecord.hasFieldValue("start_datetime")) {
                        locationLink.realmSet$start_datetime(moduleRecord.getFieldValue("start_datetime"));
                    }
                    if (moduleRecord.hasFieldValue("end_datetime")) {
                        locationLink.realmSet$end_datetime(moduleRecord.getFieldValue("end_datetime"));
                    }
                    if (moduleRecord.hasFieldValue("location_link")) {
                        String locationLinkData = moduleRecord.getFieldValue("location_link");
                        try {
                            Gson gson = new Gson();
                            // Gson throws on malformed JSON; the catch of Throwable keeps one
                            // broken record from aborting the whole list.
                            locationLink.realmSet$module_link(gson.fromJson(locationLinkData, LocationLinkModuleLink.class));
                        } catch (Throwable t) {
                            Timber.w(t.getLocalizedMessage() + " - LOCATION LINKS: Location link data contains invalid JSON: " + locationLinkData);
                        }
                    }
                    if (moduleRecord.hasFieldValue("monitoring_settings")) {
                        String monitoringSettingsData = moduleRecord.getFieldValue("monitoring_settings");
                        try {
                            Gson gson = new Gson();
                            locationLink.realmSet$monitoring_settings(gson.fromJson(monitoringSettingsData, LocationLinkMonitoringSettings.class));
                        } catch (Throwable t) {
                            Timber.w(t.getLocalizedMessage() + " - LOCATION LINKS: Monitoring settings data contains invalid JSON: " + monitoringSettingsData);
                        }
                    }
                    // Copied without a hasFieldValue check; getMonitoringType turns this raw value
                    // into the enum used everywhere else.
                    locationLink.realmSet$monitoringTypeRaw(moduleRecord.getFieldValue("monitoring_type"));

                    if (moduleRecord.hasFieldValue("notification")) {
                        String notificationData = moduleRecord.getFieldValue("notification");
                        try {
                            // The notification object is attached before parsing, so a failure
                            // keeps a partly filled notification. Example:
                            // {"active":"true","title":"Hi"} sets active and title, then
                            // json.get("message") is null, getAsString throws, and message stays
                            // unset.
                            locationLink.realmSet$notification(new LocationLinkNotification());
                            JsonParser parser = new JsonParser();
                            JsonObject json = parser.parse(notificationData).getAsJsonObject();
                            // The active flag is read as a string and converted by
                            // StringUtils.booleanValue, so it must be a JSON primitive.
                            locationLink.realmGet$notification().realmSet$active(StringUtils.booleanValue(json.get("active").getAsString()));
                            locationLink.realmGet$notification().realmSet$title(json.get("title").getAsString());
                            locationLink.realmGet$notification().realmSet$message(json.get("message").getAsString());
                        } catch (Throwable t) {
                            Timber.w(t.getLocalizedMessage() + " - LOCATION LINKS: Location link data contains invalid JSON: " + notificationData);
                        }
                    }

                    locationLinks.add(locationLink);
                }
            }
        }

        // Remove items without active == true
        List<LocationLink> locationLinksCopy = new ArrayList<>();
        // Keeps only links whose active flag reads true; a record without an "active" field keeps
        // whatever default LocationLink gives that flag.
        for (LocationLink locationLink : locationLinks) {
            if (locationLink.realmGet$active() == true) {
                locationLinksCopy.add(locationLink);
            }
        }
        locationLinks = locationLinksCopy;

        return locationLinks;
    }

    /**
     * Filters the freshly parsed entity links down to GEOFENCE links; the result is not saved.
     */
    private List<LocationLink> getEntityGeofenceLocationLinks() {
        List<LocationLink> entityGeofenceLocationLinks = new ArrayList<>();
        for (LocationLink locationLink : getEntityLocationLinks()) {
            if (locationLink.getMonitoringType() == LocationLink.MonitoringType.GEOFENCE) {
                entityGeofenceLocationLinks.add(locationLink);
            }
        }
        return entityGeofenceLocationLinks;
    }

    // Saves the new/updated location links and registers their geofences and beacons
    private void createLocationLinks(List<LocationLink> locationLinks) {
        // Returning here also skips the broadcast and the rescheduling at the end of this method,
        // so with the flag off neither happens from this path.
        boolean locationMonitoringAllowed = mContext.getResources().getBoolean(R.bool.location_monitoring_allowed);
        if (!locationMonitoringAllowed) {
            return;
        }

        Timber.d("LOCATION LINKS: Creating location links");

        if (locationLinks != null && locationLinks.size() > 0) {
            Timber.d("LOCATION LINKS: Found " + locationLinks.size() + " new/updated location links in entity data");
            // Saving first lets handleGeofenceUpdate and handleBeaconUpdate find these links by ID
            // in Realm once their geofences or regions start reporting.
            DataManager.getInstance().saveLocationLinks(locationLinks);

            String entityId = SodaApp.get().getString(R.string.entity_id);
            String selectedEntityId = SodaSharedPreferences.getInstance().get(mContext, "pref_selected_target_entity_id", entityId);

            // Geofences
            {
                String prefKeyGeofenceRegionAwarenessEnabled = SodaSharedPreferences.keyWithSuffix(mContext.getString(R.string.pref_key_geofence_region_awareness_enabled), selectedEntityId);
                // Geofence registration is controlled by a per-entity preference that defaults to
                // the region_awareness_enabled resource.
                if (SodaSharedPreferences.getInstance().get(mContext, prefKeyGeofenceRegionAwarenessEnabled, mContext.getResources().getBoolean(R.bool.region_awareness_enabled))) {
                        Timber.d("LOCATION LINKS: Creating geofences");

                        // 1 Build a new GeoFence for each Location Link
                        mGeofenceList = new ArrayList<Geofence>();
                        for (LocationLink locationLink : locationLinks) {
                            if (locationLink.isValidLink() && locationLink.getMonitoringType() == LocationLink.MonitoringType.GEOFENCE) {

                                // Only links that pass isValidLink and have GEOFENCE type get a
                                // fence; the request ID is the link ID, which is how
                                // handleGeofenceUpdate finds the link again, and both enter and
                                // exit are reported with no expiry.
                                mGeofenceList.add(new Geofence.Builder()
                                        // Set the request ID of the geofence
                                        .setRequestId(locationLink.realmGet$id())

                                        // Set the circular region of this geofence
                                        .setCircularRegion(
                                                locationLink.realmGet$monitoring_settings().realmGet$circular_region().realmGet$latitude(),
                                                locationLink.realmGet$monitoring_settings().realmGet$circular_region().realmGet$longitude(),
                                                locationLink.realmGet$monitoring_settings().realmGet$circular_region().realmGet$radius_m()
                                        )

                                        // Set the expiration duration of the geofence
                                        .setExpirationDuration(Geofence.NEVER_EXPIRE)

                                        // Set the transition type
                                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)

                                        // Create the geofence
                                        .build());
                            }
                        }

                        // 2 Add the new Geofences
                        if (mGeofenceList.size() > 0) {
                            for (Geofence geofence : mGeofenceList) {
                                Timber.d("LOCATION LINKS: " + geofence.toString());
                            }
                            try {
                                // Play services throws SecurityException from addGeofences when
                                // location permission is not granted; every outcome, including
                                // that exception, still sends the refresh broadcast.
                                mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                broadcastTransitionOccurred();
                                                Timber.d("LOCATION LINKS: Geofences added successfully");
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                broadcastTransitionOccurred();
                                                Timber.d(e, "LOCATION LINKS: Failed to add Geofences");
                                            }
                                        });
                            } catch (SecurityException secExcept) {
                                broadcastTransitionOccurred();
                                // Catch error trying to add geofences.
                                // Usually related to location permissions
                                Timber.e(secExcept, "LOCATION LINKS: Add geofences failed");
                            }
                        } else {
                            Timber.i("LOCATION LINKS: No geofences to add");
                        }
                } else {
                    Timber.d("LOCATION LINKS: Region awareness disabled, not creating geofences");
                }
            }

            // Beacons
            {
                String prefKeyBeaconRegionAwarenessEnabled = SodaSharedPreferences.keyWithSuffix(mContext.getString(R.string.pref_key_beacon_region_awareness_enabled), selectedEntityId);
                // The beacon preference is read with the same default resource as the geofence
                // one, and configureBeacons receives it whether it is true or false.
                boolean enabled = SodaSharedPreferences.getInstance().get(mContext, prefKeyBeaconRegionAwarenessEnabled, mContext.getResources().getBoolean(R.bool.region_awareness_enabled));
                SodaApp.get().configureBeacons(enabled);
            }

        } else {
            Timber.d("LOCATION LINKS: No new/updated location links found in entity data");
        }

        // Runs even when no links were new, and the rescheduling covers all stored links, not only
        // the ones added in this call.
        broadcastTransitionOccurred();

        // Location Link Scheduling
        handleLocationLinkScheduling();
    }

    /**
     * Returns the stored links of a resource that are neither active nor latched and whose module
     * link has an access type other than NONE or NORMAL. A latched ID counts only when
     * latchOnAccess is true; getCurrentLockedMessage reads its result.
     */
    private List<LocationLink> getInactiveLocationLinks(String databaseName, String moduleId, String recordId) {
        // Get the locationLinks related to this module/record/category
        List<LocationLink> locationLinks = DataManager.getInstance().getLocationLinks(databaseName, moduleId, recordId);
        List<LocationLink> inactiveLocationLinks = new ArrayList<>();

        if (locationLinks != null) {

            // Show locked item messages
            {
                // Get the active/latched location link IDs
                Set<String> activeLocationLinkIds = new HashSet<>();
                activeLocationLinkIds = SodaSharedPreferences.getInstance().get(mContext, "pref_active_location_links", new HashSet<String>());
                Set<String> latchedLocationLinkIds = new HashSet<>();
                latchedLocationLinkIds = SodaSharedPreferences.getInstance().get(mContext, "pref_latched_location_links", new HashSet<String>());

                for (LocationLink locationLink : locationLinks) {
                    boolean active = false;
                    if (activeLocationLinkIds.contains(locationLink.realmGet$id())) {
                        active = true;
                    }
                    if (locationLink.realmGet$latchOnAccess() == true && latchedLocationLinkIds.contains(locationLink.realmGet$id())) {
                        active = true;
                    }

                    // Keep the filtering location links that are not active
                    if ((locationLink.realmGet$module_link() != null &&
                        locationLink.realmGet$module_link().getAccessType() != LocationLinkModuleLink.AccessType.NONE &&
                        locationLink.realmGet$module_link().getAccessType() != LocationLinkModuleLink.AccessType.NORMAL) &&
                            !active) {

                        inactiveLocationLinks.add(locationLink);
                    }
                }
            }
        }

        return inactiveLocationLinks;
    }

    /**
     * Rebuilds every start and end timer from the stored links. Only future times are posted: a
     * start ten minutes ahead gives millis 600000 and is posted, while a start that has already
     * passed gives a negative value and posts nothing.
     */
    private void handleLocationLinkScheduling() {
        List<LocationLink> locationLinks = DataManager.getInstance().getLocationLinks();

        Timber.d("LL SCHEDULING: handleLocationLinkScheduling");

        // Stop all scheduled runnables
        Timber.d("LL SCHEDULING: Stopping all runnables");
        // Clears every pending callback on this handler, so calling this method again never leaves
        // duplicate timers from an earlier run.
        mLocationLinkSchedulingHandler.removeCallbacksAndMessages(null);
        mLocationLinkStartRunnables = new HashMap<>();
        mLocationLinkEndRunnables = new HashMap<>();

        for (final LocationLink locationLink : locationLinks) {
            Date startDate = locationLink.getStartDateTime();
            Date endDate = locationLink.getEndDateTime();

            // handle scheduling start
            if (startDate != null) {

                // if start date is in the future, schedule a runnable to execute then
                long millis = startDate.getTime() - System.currentTimeMillis();
                if (millis > 0) {

                    // Runnable: Point A
                    Timber.d("LL SCHEDULING: " + locationLink.realmGet$name() + ": scheduled start runnable for " + startDate);
                    // The anonymous runnable keeps the captured LocationLink object until it runs
                    // or is removed from the handler.
                    Runnable startRunnable = new Runnable() {
                        public void run() {
                            handleLocationLinkStart(locationLink);
                        }
                    };
                    mLocationLinkSchedulingHandler.postDelayed(startRunnable, millis);
                    mLocationLinkStartRunnables.put(locationLink.realmGet$id(), startRunnable);
                }
            }
            // handle scheduling end
            if (endDate != null) {

                // if end date is in the future, schedule a runnable to execute then
                long millis = endDate.getTime() - System.currentTimeMillis();
                if (millis > 0) {

                    // Runnable: Point B
                    Timber.d("LL SCHEDULING: " + locationLink.realmGet$name() + ": scheduled end runnable for " + endDate);
                    Runnable endRunnable  = new Runnable() {
                        public void run() {
                            handleLocationLinkEnd(locationLink);
                        }
                    };
                    mLocationLinkSchedulingHandler.postDelayed(endRunnable, millis);
                    mLocationLinkEndRunnables.put(locationLink.realmGet$id(), endRunnable);
                }
            }
        }
    }

    /**
     * Runs when a link's start time arrives while the user may already be in range. It notifies
     * only if the link is in the active or latched set; here a latched ID counts without checking
     * latchOnAccess. It always broadcasts, because the time window change can alter access.
     */
    private void handleLocationLinkStart(final LocationLink locationLink) {
        // Runnable: Point A
        Timber.d("LL SCHEDULING: " + locationLink.realmGet$name() + ": start runnable running");

        // Get the active/latched location link IDs
        Set<String> activeLocationLinkIds = new HashSet<>();
        activeLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_active_location_links", new HashSet<String>());
        Set<String> latchedLocationLinkIds = new HashSet<>();
        latchedLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_latched_location_links", new HashSet<String>());

        // Send the delayed notification
        if (locationLink.realmGet$notification() != null && locationLink.realmGet$notification().realmGet$active() == true) {
            boolean active = false;
            if (activeLocationLinkIds.contains(locationLink.realmGet$id())) {
                active = true;
            }
            if (latchedLocationLinkIds.contains(locationLink.realmGet$id())) {
                active = true;
            }
            // Only notify if this location link is active or latched
            if (active) {
                // Setting the pending flag first lets handleTransitionNotification clear it again
                // when it delivers; if delivery is silenced or snoozed, the flag stays for
                // handleInRegionLocationLinks.
                setNotificationRequiredForLocationLink(mContext, locationLink.realmGet$id());
                handleTransitionNotification(mContext, locationLink, LOCATION_LINK_TRANSITION_ENTER);
            }
        }

        broadcastTransitionOccurred();
    }

    /**
     * At the end time the link's latch is removed, so latched access does not outlast the window;
     * the active set is left as it is.
     */
    private void handleLocationLinkEnd(LocationLink locationLink) {
        // Runnable: Point B
        Timber.d("LL SCHEDULING: " + locationLink.realmGet$name() + ": end runnable running");

        // Get the latched location link IDs
        Set<String> latchedLocationLinkIds = new HashSet<>();
        latchedLocationLinkIds = SodaSharedPreferences.getInstance().get(mContext, "pref_latched_location_links", new HashSet<String>());

        // Remove the latch for this location link
        latchedLocationLinkIds.remove(locationLink.realmGet$id());
        SodaSharedPreferences.getInstance().put(mContext, "pref_latched_location_links", latchedLocationLinkIds);

        // Let listeners refresh icons and filtered content
        {
            broadcastTransitionOccurred();
        }
    }

    /**
     * Returns the stored links of a resource whose module link's access type is anything but NONE;
     * getCurrentAccessType treats an empty result as unrestricted.
     */
    private List<LocationLink> getFilteringLocationLinks(String databaseName, String moduleId, String recordId) {
        // Get the locationLinks related to this module/record/category
        List<LocationLink> locationLinks = DataManager.getInstance().getLocationLinks(databaseName, moduleId, recordId);
        List<LocationLink> filteringLocationLinks = new ArrayList<>();

        if (locationLinks != null) {

            // Keep every locationLink whose AccessType filters the resource
            {
                for (LocationLink locationLink : locationLinks) {
                    if (locationLink.realmGet$module_link().getAccessType() != LocationLinkModuleLink.AccessType.NONE) {
                        filteringLocationLinks.add(locationLink);
                    }
                }
            }
        }

        return filteringLocationLinks;
    }

    /**
     * Builds one AltBeacon Region per valid stored beacon link, using the link ID as the region's
     * unique ID and the UUID, major and minor from its monitoring settings as identifiers.
     */
    public List<Region> getBeaconRegions() {
        List<Region> regions = new ArrayList<>();
        List<LocationLink> locationLinks = DataManager.getInstance().getBeaconLocationLinks();
        for (LocationLink locationLink : locationLinks) {
            if (locationLink.isValidLink()) {
                Identifier locationId = Identifier.parse(locationLink.realmGet$monitoring_settings().realmGet$beacon_region().realmGet$uuid());
                Identifier beaconMajor = Identifier.fromInt(locationLink.realmGet$monitoring_settings().realmGet$beacon_region().realmGet$major());
                Identifier beaconMinor = Identifier.fromInt(locationLink.realmGet$monitoring_settings().realmGet$beacon_region().realmGet$minor());
                Region beaconRegion = new Region(locationLink.realmGet$id(), locationId, beaconMajor, beaconMinor);
                regions.add(beaconRegion);
            }
        }
        return regions;
    }

    /**
     * The shorter overloads default to no location and no latching.
     */
    public LocationLinkModuleLink.AccessType getCurrentAccessType(String databaseName, String moduleId, String recordId) {
        return getCurrentAccessType(null, databaseName, moduleId, recordId, false);
    }
    public LocationLinkModuleLink.AccessType getCurrentAccessType(String databaseName, String moduleId, String recordId, boolean shouldLatchActiveLocationLinks) {
        return getCurrentAccessType(null, databaseName, moduleId, recordId, shouldLatchActiveLocationLinks);
    }
    public LocationLinkModuleLink.AccessType getCurrentAccessType(Location location, String databaseName, String moduleId, String recordId) {
        return getCurrentAccessType(location, databaseName, moduleId, recordId, false);
    }

    // Checks the cached location links of a resource; one active location link
    // makes it accessible. Active location links can be latched on the way.
    public LocationLinkModuleLink.AccessType getCurrentAccessType(Location location, String databaseName, String moduleId, String recordId, boolean shouldLatchActiveLocationLinks) {
        // Stays NORMAL when the resource has no filtering links.
        LocationLinkModuleLink.AccessType currentAccessType = LocationLinkModuleLink.AccessType.NORMAL;

        // Get the locationLinks related to this module/record/category
        List<LocationLink> locationLinks = getFilteringLocationLinks(databaseName, moduleId, recordId);

        if (locationLinks != null && locationLinks.size() > 0) {
            // Figure out if content is locked or hidden
            // If a single locationLink's AccessType is "normal" or unlocked then the resource should be visible
            {
                // Get the active/latched location link IDs
                Set<String> activeLocationLinkIds = new HashSet<>();
                activeLocationLinkIds = SodaSharedPreferences.getInstance().get(mContext, "pref_active_location_links", new HashSet<String>());
                Set<String> latchedLocationLinkIds = new HashSet<>();
                latchedLocationLinkIds = SodaSharedPreferences.getInstance().get(mContext, "pref_latched_location_links", new HashSet<String>());

                // Once filtering links exist, the result starts at HIDDEN; the loop can move it to
                // LOCKED, or to NORMAL and stop.
                currentAccessType = LocationLinkModuleLink.AccessType.HIDDEN;
                String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
                String selectedEntityId = SodaSharedPreferences.getInstance().get(mContext, "pref_selected_target_entity_id", defaultEntityId);
                String prefKeyGeofenceRegionAwarenessEnabled = SodaSharedPreferences.keyWithSuffix(mContext.getString(R.string.pref_key_geofence_region_awareness_enabled), selectedEntityId);
                // The distance fallback below is used only when geofence region awareness is
                // enabled for the selected entity.
                boolean allow_geofencing = SodaSharedPreferences.getInstance().get(mContext, prefKeyGeofenceRegionAwarenessEnabled, mContext.getResources().getBoolean(R.bool.region_awareness_enabled));

                for (LocationLink locationLink : locationLinks) {
                    LocationLinkModuleLink.AccessType accessType = locationLink.realmGet$module_link().getAccessType();
                    boolean active = false;
                    if (activeLocationLinkIds.contains(locationLink.realmGet$id())) {
                        active = true;
                    }
                    if (locationLink.realmGet$latchOnAccess() == true && latchedLocationLinkIds.contains(locationLink.realmGet$id())) {
                        active = true;
                    }

                    // Roughly determine if location link is active based on location
                    if (allow_geofencing) {
                        // Checked only for links not already active and with circular-region
                        // settings. Example: a location 80 m from the centre of a 100 m radius
                        // counts as inside; exactly 100 m does not, because the comparison is
                        // strict.
                        if (!active && location != null && locationLink.getMonitoringType() == LocationLink.MonitoringType.GEOFENCE && locationLink.realmGet$monitoring_settings() != null && locationLink.realmGet$monitoring_settings().realmGet$circular_region() != null) {
                            Timber.i("LOCATION LINKS: Last location: " + location.toString());

                            // See if lastLocation is inside geofence for locationLink
                            float[] results = new float[1];
                            Location.distanceBetween(
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    locationLink.realmGet$monitoring_settings().realmGet$circular_region().realmGet$latitude(),
                                    locationLink.realmGet$monitoring_settings().realmGet$circular_region().realmGet$longitude(),
                                    results
                            );
                            float distanceInMeters = results[0];
                            Timber.i("LOCATION LINKS: Distance to last location: " + distanceInMeters + " m");
                            if (distanceInMeters < locationLink.realmGet$monitoring_settings().realmGet$circular_region().realmGet$radius_m()) {
                                active = true;
                            }
                        }
                    }

                    // Latching happens before the time window check, and only for links visited
                    // before a break, so the order of the list decides which links get latched.
                    if (active && shouldLatchActiveLocationLinks) {
                        // Note that the user has successfully unlocked this content
                        Timber.i("LOCATION LINKS: Latching location link: " + locationLink.realmGet$id());
                        latchedLocationLinkIds.add(locationLink.realmGet$id());
                    }

                    // Within the time window:
                    // If it is active, return "normal"
                    // If it is not active and accessType == AccessType.LOCKED, return AccessType.LOCKED
                    // If it is not active and accessType == AccessType.HIDDEN, stay with default AccessType.HIDDEN
                    if (locationLink.isValidTimeWindow()) {
                        // Example: [hidden inactive, locked inactive], both in window, ends
                        // LOCKED; [locked inactive, active] moves to LOCKED then NORMAL. LOCKED
                        // never goes back to HIDDEN, and the first link outside its window makes
                        // the whole resource NORMAL.
                        if (active || accessType == LocationLinkModuleLink.AccessType.NORMAL) {
                            currentAccessType = LocationLinkModuleLink.AccessType.NORMAL;
                            break;
                        } else if (currentAccessType == LocationLinkModuleLink.AccessType.HIDDEN && accessType == LocationLinkModuleLink.AccessType.LOCKED) {
                            currentAccessType = LocationLinkModuleLink.AccessType.LOCKED;
                        }
                    } else {
                        // Outside the time window, just mark the resource as normal
                        currentAccessType = LocationLinkModuleLink.AccessType.NORMAL;
                        break;
                    }
                }

                // Finalize latched IDs
                SodaSharedPreferences.getInstance().put(mContext, "pref_latched_location_links", latchedLocationLinkIds);
            }
        }

        return currentAccessType;
    }

    // Returns the first locked message of the inactive location links of a resource
    public String getCurrentLockedMessage(String databaseName, String moduleId, String recordId) {
        String lockedMessage = null;

        List<LocationLink> inactiveLocationLinks = getInactiveLocationLinks(databaseName, moduleId, recordId);
        if (inactiveLocationLinks != null && inactiveLocationLinks.size() > 0) {
            for (LocationLink locationLink : inactiveLocationLinks) {

                // Take the first location link that has a locked message
                if (locationLink.realmGet$module_link() != null &&
                        !TextUtils.isEmpty(locationLink.realmGet$module_link().realmGet$locked_message())) {
                    lockedMessage = locationLink.realmGet$module_link().realmGet$locked_message();
                    break;
                }
            }
        }
        return lockedMessage;
    }

    // Determines the locked state of a module/record/category, checking the last known
    // location if the cached location links don't unlock it
    public void validateLocationLinks(Context context, final String databaseName, final String moduleId, final String recordId, final OnLocationValidationListener validationHandler) {
        if (validationHandler != null) {
            LocationLinkModuleLink.AccessType currentAccessType = getCurrentAccessType(databaseName, moduleId, recordId, true);
            if (currentAccessType == LocationLinkModuleLink.AccessType.NONE || currentAccessType == LocationLinkModuleLink.AccessType.NORMAL) {
                validationHandler.onSuccess();
            } else {
                // Without fine location permission there is no distance check, so the result is
                // onLocked straight away.
                if (checkLocationLinkPermission(context)) {
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (location != null) {
                                        // Latching is on here too, so a link opened by distance
                                        // alone is latched and stays open on later checks while
                                        // latchOnAccess holds.
                                        LocationLinkModuleLink.AccessType currentAccessType = getCurrentAccessType(location, databaseName, moduleId, recordId, true);
                                        if (currentAccessType == LocationLinkModuleLink.AccessType.NONE || currentAccessType == LocationLinkModuleLink.AccessType.NORMAL) {
                                            validationHandler.onSuccess();
                                        } else {
                                            validationHandler.onLocked(getCurrentLockedMessage(databaseName, moduleId, recordId));
                                        }
                                    } else {
                                        Timber.w("LOCATION LINKS: Last location is null");
                                        validationHandler.onLocked(getCurrentLockedMessage(databaseName, moduleId, recordId));
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Timber.e(e, "LOCATION LINKS: Failed to get last location");
                                    validationHandler.onLocked(getCurrentLockedMessage(databaseName, moduleId, recordId));
                                }
                            });
                } else {
                    validationHandler.onLocked(getCurrentLockedMessage(databaseName, moduleId, recordId));
                }
            }
        } else {
            Timber.e("LOCATION LINKS: No validation handler specified");
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse permission alone counts as not granted.
     */
    protected boolean checkLocationLinkPermission(Context context) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PermissionChecker.PERMISSION_GRANTED;
    }


    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.  Also
     * specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        // GeofencingRequest.Builder.build throws when no geofences were added, so callers must
        // only build this after filling mGeofenceList with at least one fence.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the broadcast receiver that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mContext, GeofenceBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT, so repeated calls to getBroadcast for this
        // receiver intent map to one PendingIntent.
        mGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    /**
     * Sends the in-region update for each active link that has an active notification and is still
     * waiting for one. It opens its own Realm instance and closes it at the end, so the links it
     * finds must not be used after this method returns.
     */
    public void handleInRegionLocationLinks(Context context) {
        //
        // Active Location Links where ENTER transitions occurred
        //
        {
            Realm realm = Realm.getDefaultInstance();
            Set<String> activeLocationLinkIds = new HashSet<>();
            activeLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_active_location_links", new HashSet<String>());
            for (String locationLinkId : activeLocationLinkIds) {
                Timber.d("ACTIVE Location Link: " + locationLinkId);
                LocationLink locationLink = realm.where(LocationLink.class).equalTo("id", locationLinkId).findFirst();
                if (locationLink != null &&
                        locationLink.realmGet$notification() != null &&
                        locationLink.realmGet$notification().realmGet$active() == true) {

                    // Send the delayed notification (if required)
                    boolean notificationRequired = isDelayedNotificationRequired(context, locationLinkId);
                    if (notificationRequired) {
                        handleInRegionNotification(context, locationLink);
                    }
                }
            }
            realm.close();
        }
    }

    /**
     * The geofence ID is the link ID set as request ID in createLocationLinks. EXIT removes it
     * from the active set and ENTER adds it; any other transition leaves the set as it is. The set
     * is saved before notifying so listeners of the broadcast see the new state.
     */
    public void handleGeofenceUpdate(Context context, String geofenceIntentId, int transition) {
        Realm realm = Realm.getDefaultInstance();
        LocationLink locationLink = realm.where(LocationLink.class).equalTo("id", geofenceIntentId).findFirst();

        if (locationLink != null) {

            Set<String> activeLocationLinkIds = new HashSet<>();
            activeLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_active_location_links", new HashSet<String>());
            if (transition == Geofence.GEOFENCE_TRANSITION_EXIT && activeLocationLinkIds.contains(geofenceIntentId)) {
                activeLocationLinkIds.remove(geofenceIntentId);
            } else if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                activeLocationLinkIds.add(geofenceIntentId);
            }
            SodaSharedPreferences.getInstance().put(SodaApp.get().getApplicationContext(), "pref_active_location_links", activeLocationLinkIds);

            Timber.d("LOCATION LINKS: Location Link found for geofence id: " + geofenceIntentId);

            // Handle notifications
            {
                // Get the latched location link IDs
                Set<String> latchedLocationLinkIds = new HashSet<>();
                latchedLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_latched_location_links", new HashSet<String>());

                // Send the message
                if (locationLink.realmGet$notification() != null &&
                        locationLink.realmGet$notification().realmGet$active() == true &&
                        !(locationLink.realmGet$latchOnAccess() == true && latchedLocationLinkIds.contains(locationLink.realmGet$id()))) {

                    int transition_type = LOCATION_LINK_TRANSITION_UNDEFINED;
                    if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        transition_type = LOCATION_LINK_TRANSITION_ENTER;

                        // Mark the record as unopened for tracking transitions and the need for a delayed notification
                        setNotificationRequiredForLocationLink(context, geofenceIntentId);

                    } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        transition_type = LOCATION_LINK_TRANSITION_EXIT;

                        // Remove the opened so that the next trip in will require a notification
                        unsetNotificationRequiredForLocationLink(context, geofenceIntentId);
                    }
                    handleTransitionNotification(context, locationLink, transition_type);
                    if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        NotificationUtils.cancelLocationLinkNotification(locationLink.realmGet$id(), locationLink.realmGet$name());
                    }
                    // The refresh broadcast is sent only from inside this notification branch.
                    broadcastTransitionOccurred();
                }
            }
        } else {
            Timber.w("LOCATION LINKS: No matching Location Link found for geofence id: " + geofenceIntentId);
        }
        realm.close();
    }

    /**
     * Compares isBeaconActive with membership in the active set to detect edges: repeated readings
     * in range or out of range do nothing, and only a change of state updates preferences and
     * notifies.
     */
    public void handleBeaconUpdate(Context context, String beaconToDetect, double accuracyObjectProximity) {
        Realm realm = Realm.getDefaultInstance();
        LocationLink locationLink = realm.where(LocationLink.class).equalTo("id", beaconToDetect).findFirst();

        if (locationLink != null) {

            // Prepare active and latched IDs
            Set<String> activeLocationLinkIds = new HashSet<>();
            activeLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_active_location_links", new HashSet<String>());
            Set<String> latchedLocationLinkIds = new HashSet<>();
            latchedLocationLinkIds = SodaSharedPreferences.getInstance().get(SodaApp.get().getApplicationContext(), "pref_latched_location_links", new HashSet<String>());

            if (locationLink.isBeaconActive(accuracyObjectProximity)) {
                if (!activeLocationLinkIds.contains(beaconToDetect)) {
                    Timber.i("LOCATION LINKS: ENTER transition detected for beacon id: " + beaconToDetect);

                    // Remember that the user has entered this Region sufficiently
                    activeLocationLinkIds.add(beaconToDetect);
                    SodaSharedPreferences.getInstance().put(SodaApp.get().getApplicationContext(), "pref_active_location_links", activeLocationLinkIds);

                    // Send the message
                    if (locationLink.realmGet$notification() != null &&
                            locationLink.realmGet$notification().realmGet$active() == true &&
                            !(locationLink.realmGet$latchOnAccess() == true && latchedLocationLinkIds.contains(locationLink.realmGet$id()))) {

                        // Mark the record as unopened for tracking transitions and the need for a delayed notification
                        setNotificationRequiredForLocationLink(context, beaconToDetect);

                        handleTransitionNotification(context, locationLink, LOCATION_LINK_TRANSITION_ENTER);
                        // On ENTER the refresh broadcast is sent only when the notification branch
                        // runs; on EXIT below it is always sent and any shown notification is
                        // cancelled.
                        broadcastTransitionOccurred();
                    }
                }
            } else {
                if (activeLocationLinkIds.contains(beaconToDetect)) {
                    Timber.i("LOCATION LINKS: EXIT transition detected for beacon id: " + beaconToDetect);

                    // Mark the region as exited
                    activeLocationLinkIds.remove(beaconToDetect);
                    SodaSharedPreferences.getInstance().put(SodaApp.get().getApplicationContext(), "pref_active_location_links", activeLocationLinkIds);

                    // Send the message
                    if (locationLink.realmGet$notification() != null &&
                            locationLink.realmGet$notification().realmGet$active() == true &&
                            !(locationLink.realmGet$latchOnAccess() == true && latchedLocationLinkIds.contains(locationLink.realmGet$id()))) {

                        // Remove the opened so that the next trip in will require a notification
                        unsetNotificationRequiredForLocationLink(context, beaconToDetect);

                        handleTransitionNotification(context, locationLink, LOCATION_LINK_TRANSITION_EXIT);
                    }
                    broadcastTransitionOccurred();
                    NotificationUtils.cancelLocationLinkNotification(locationLink.realmGet$id(), locationLink.realmGet$name());
                }
            }
        } else {
            Timber.w("LOCATION LINKS: No matching Location Link found for beacon id: " + beaconToDetect);
        }
        realm.close();
    }

    /**
     * The notification-required set uses one fixed key with no entity suffix; these three helpers
     * are the only ones in this class that touch it.
     */
    private void setNotificationRequiredForLocationLink(Context context, String locationLinkId) {
        Set<String> notificationRequiredLocationLinks = new HashSet<String>();
        notificationRequiredLocationLinks = SodaSharedPreferences.getInstance().get(context, "pref_notification_required_location_links", notificationRequiredLocationLinks);
        notificationRequiredLocationLinks.add(locationLinkId);
        SodaSharedPreferences.getInstance().put(context, "pref_notification_required_location_links", notificationRequiredLocationLinks);
    }

    /**
     * Writes back only when the ID was present, so clearing an absent ID costs no preference
     * write.
     */
    private void unsetNotificationRequiredForLocationLink(Context context, String locationLinkId) {
        Set<String> notificationRequiredLocationLinks = new HashSet<String>();
        notificationRequiredLocationLinks = SodaSharedPreferences.getInstance().get(context, "pref_notification_required_location_links", notificationRequiredLocationLinks);
        if (notificationRequiredLocationLinks.contains(locationLinkId)) {
            notificationRequiredLocationLinks.remove(locationLinkId);
            SodaSharedPreferences.getInstance().put(context, "pref_notification_required_location_links", notificationRequiredLocationLinks);
        }
    }

    private boolean isDelayedNotificationRequired(Context context, String locationLinkId) {
        Set<String> notificationRequiredLocationLinks = new HashSet<String>();
        notificationRequiredLocationLinks = SodaSharedPreferences.getInstance().get(context, "pref_notification_required_location_links", notificationRequiredLocationLinks);
        return notificationRequiredLocationLinks.contains(locationLinkId);
    }

    /**
     * The per-entity disable-all flag silences every link; otherwise only IDs in the per-entity
     * silenced set count.
     */
    private boolean isLocationLinkSilenced(Context context, String locationLinkId) {
        // Handle Disabling All Location Link Notifications
        String entityId = context.getString(R.string.entity_id);
        String selectedEntityId = SodaSharedPreferences.getInstance().get(context, "pref_selected_target_entity_id", entityId);
        String disableAllNotificationsKey = SodaSharedPreferences.keyWithSuffix("pref_disable_all_location_link_notifications", selectedEntityId);
        if (SodaSharedPreferences.getInstance().get(context, disableAllNotificationsKey, false)) {
            Timber.d("DISABLE_ALL_LOCATION_LINK_NOTIFICATIONS is true, silenced all");
            return true;
        }

        // Handle silencing disabled individual Location Links
        Set<String> silencedLocationLinksIds = new HashSet<>();
        String silencedLinksKey = SodaSharedPreferences.keyWithSuffix("pref_silenced_location_links", selectedEntityId);
        silencedLocationLinksIds = SodaSharedPreferences.getInstance().get(context, silencedLinksKey, silencedLocationLinksIds);
        return silencedLocationLinksIds.contains(locationLinkId);
    }

    /**
     * A link counts as snoozed if its stored time is within the last 24 hours. Example: snoozed at
     * 10:00, checked at 09:00 next day, is 23 hours ago and still snoozed; at 10:01 it is not. An
     * unparseable time is logged and treated as not snoozed.
     */
    private boolean isLocationLinkSnoozed(Context context, String locationLinkId) {
        // Handle disabling snoozed Location Links
        String entityId = context.getString(R.string.entity_id);
        String selectedEntityId = SodaSharedPreferences.getInstance().get(context, "pref_selected_target_entity_id", entityId);
        String disableAllNotificationsKey = SodaSharedPreferences.keyWithSuffix("pref_disable_all_location_link_notifications", selectedEntityId);
        if (SodaSharedPreferences.getInstance().get(context, disableAllNotificationsKey, false)) {
            Timber.d("DISABLE_ALL_LOCATION_LINK_NOTIFICATIONS is true, snoozed all");
            return true;
        }

        // Handle disabling snoozed individual Location Links (snoozed within the last 24 hours)
        Map<String, String> snoozedLocationsLinksMap = new HashMap<>();
        String snoozedLinksKey = SodaSharedPreferences.keyWithSuffix("pref_snoozed_location_link_map", selectedEntityId);
        snoozedLocationsLinksMap = SodaSharedPreferences.getInstance().get(context, snoozedLinksKey, snoozedLocationsLinksMap);
        if (snoozedLocationsLinksMap.containsKey(locationLinkId)) {
            String datetime = snoozedLocationsLinksMap.get(locationLinkId);
            if (!TextUtils.isEmpty(datetime)) {
                try {
                    Date snoozedDate = DateUtils.sDateTimeTimezoneFormat.parse(datetime);
                    Calendar minus24Hours = Calendar.getInstance();
                    minus24Hours.add(Calendar.HOUR, -24);
                    if (snoozedDate.after(minus24Hours.getTime())) {
                        return true;
                    }
                } catch (ParseException e) {
                    Timber.e(e.getLocalizedMessage());
                }
            }
        }

        return false;
    }

    /**
     * Sends only the local ENTER broadcast, never a system notification. It does nothing outside
     * the time window or while snoozed; in those cases the pending flag stays set, so a later call
     * tries again.
     */
    private void handleInRegionNotification(Context context, LocationLink currentLocationLink) {
        if (currentLocationLink.isValidTimeWindow()) {
            String locationLinkNotificationId = currentLocationLink.realmGet$id();
            String title = currentLocationLink.getNotificationTitle(context);
            String message = currentLocationLink.getNotificationMessage(context);

            boolean locationLinkSnoozed = isLocationLinkSnoozed(context, locationLinkNotificationId);
            if (!locationLinkSnoozed) {
                // Fire a LocalBroadcastManager message to update other content with the location link message
                Timber.d("LOCATION LINKS: Sending local location link update: Transition = ENTER (IN REGION)");
                Intent locationLinkNotificationIntent = new Intent(ACTION_LOCATION_LINK_SHOW_NOTIFICATION);
                if (!TextUtils.isEmpty(title)) {
                    locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_TITLE, title);
                }
                if (!TextUtils.isEmpty(message)) {
                    locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_MESSAGE, message);
                }
                if (!TextUtils.isEmpty(locationLinkNotificationId)) {
                    locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_ID, locationLinkNotificationId);
                }
                locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_TRANSITION, LOCATION_LINK_TRANSITION_ENTER);
                LocalBroadcastManager.getInstance(context).sendBroadcast(locationLinkNotificationIntent);

                // Location Link was opened, remove the unopened record flag
                unsetNotificationRequiredForLocationLink(context, locationLinkNotificationId);
            }
        }
    }

    /**
     * Uses two channels: a system notification only while the app is in the background and the
     * link is not silenced, and a local broadcast while it is not snoozed; EXIT bypasses both
     * checks. Outside the time window, ENTER only schedules a future notification and other
     * transitions do nothing.
     */
    private void handleTransitionNotification(Context context, LocationLink currentLocationLink, int transition) {
        if (currentLocationLink.isValidTimeWindow()) {
            String locationLinkNotificationId = currentLocationLink.realmGet$id();
            String title = currentLocationLink.getNotificationTitle(mContext);
            String message = currentLocationLink.getNotificationMessage(mContext);

            // Always show EXIT notifications to remove them from the notifcation centre
            boolean isExitTransition = transition == LOCATION_LINK_TRANSITION_EXIT ? true : false;
            if (!SodaApp.get().isAppInForeground()) {
                // Break out of trying to send a notification is the Location Link is silenced
                // unless it's an EXIT transition
                boolean locationLinkSilenced = isLocationLinkSilenced(context, locationLinkNotificationId);
                if (!locationLinkSilenced || isExitTransition) {
                    NotificationUtils.sendLocationLinkNotification(title, message, locationLinkNotificationId, transition);

                    // Location Link was opened, remove the unopened record flag
                    unsetNotificationRequiredForLocationLink(context, locationLinkNotificationId);
                }
            }

            // Break out of trying to send a locationLinkSnoozed update for a location link
            // unless it's an EXIT transition
            boolean locationLinkSnoozed = isLocationLinkSnoozed(context, locationLinkNotificationId);
            if (!locationLinkSnoozed || isExitTransition) {
                // Any transition code other than ENTER is logged as EXIT, including the undefined
                // code 0.
                String transitionText = "EXIT";
                if (transition == LOCATION_LINK_TRANSITION_ENTER) {
                    transitionText = "ENTER";
                }
                Timber.d("LOCATION LINKS: Sending local location link update: Transition = " + transitionText);
                // Fire a LocalBroadcastManager message to update other content with the location link message
                Intent locationLinkNotificationIntent = new Intent(ACTION_LOCATION_LINK_SHOW_NOTIFICATION);
                if (!TextUtils.isEmpty(title)) {
                    locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_TITLE, title);
                }
                if (!TextUtils.isEmpty(message)) {
                    locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_MESSAGE, message);
                }
                if (!TextUtils.isEmpty(locationLinkNotificationId)) {
                    locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_ID, locationLinkNotificationId);
                }
                locationLinkNotificationIntent.putExtra(ARG_LOCATION_LINK_TRANSITION, transition);
                LocalBroadcastManager.getInstance(context).sendBroadcast(locationLinkNotificationIntent);

                // Location Link was opened, remove the unopened record flag
                unsetNotificationRequiredForLocationLink(context, locationLinkNotificationId);
            }
        } else {
            // Schedule a notification if start is in the future
            if (transition == LOCATION_LINK_TRANSITION_ENTER) {
                scheduleFutureNotification(context, currentLocationLink, transition);
            }
        }
    }

    /**
     * Only silence is checked, not snooze. A start two hours ahead yields futureInMillis 7200000,
     * which is passed to NotificationUtils; a start already passed gives zero or less and nothing
     * is scheduled.
     */
    private void scheduleFutureNotification(Context context, LocationLink currentLocationLink, int transition) {
        boolean locationLinkSilenced = isLocationLinkSilenced(context, currentLocationLink.realmGet$id());
        if (!locationLinkSilenced) {
            Date date = currentLocationLink.getStartDateTime();
            if (date != null) {
                //get difference in milliseconds between now and the start date time
                long futureInMillis = date.getTime() - System.currentTimeMillis();
                if (futureInMillis > 0) {
                    NotificationUtils.sendLocationLinkNotification(currentLocationLink.getNotificationTitle(context), currentLocationLink.getNotificationMessage(context), currentLocationLink.realmGet$id(), transition, currentLocationLink.realmGet$name(), futureInMillis);
                }
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get it;
     * it carries no extras, so listeners must re-query state.
     */
    private void broadcastTransitionOccurred() {
        Intent locationLinkTransitionIntent = new Intent(ACTION_LOCATION_LINK_TRANSITION_OCCURRED);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(locationLinkTransitionIntent);
    }

}
