/*
 * Wraps the app's default SharedPreferences behind one lazily created instance, with typed put and
 * get pairs keyed by the PreferenceKeys strings. Primitives go straight to SharedPreferences. A
 * string set is saved as a JSON array string under a single key, and a string map as a JSON object
 * string. Both are read back by parsing that string. The set and map helpers read, change and
 * write back the whole collection, so every change rewrites the stored string. Writes use apply(),
 * which updates the in-memory values at once and saves to disk in the background.
 */
package com.zenrera.soda.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenrera.soda.views.SodaApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SodaSharedPreferences {
    /**
     * The values are the names actually saved on the device, so changing one leaves data saved
     * under the old name unread.
     */
    public static class PreferenceKeys {
        public static final String API_ACCESS_TOKEN = "pref_api_access_token";
        public static final String ENTITY_DATA_REQUEST_LANGUAGE = "pref_current_data_language";
        public static final String APP_REQUEST_LANGUAGE = "pref_app_language";
        public static final String APP_ACCESS_TYPE = "pref_app_access_type";
        public static final String ENTITY_DATA_PRODUCT_VERSION = "pref_current_product_version";
        public static final String DEVICE_UUID = "pref_device_uuid";
        public static final String CURRENT_LOCALE = "pref_current_locale";

        public static final String BEACON_REGIONS = "pref_beacon_regions";
        public static final String ACTIVE_LOCATION_LINKS = "pref_active_location_links";
        public static final String SILENCED_LOCATION_LINKS = "pref_silenced_location_links";
        public static final String LATCHED_LOCATION_LINKS = "pref_latched_location_links";

        public static final String NOTIFICATION_REQUIRED_LOCATION_LINKS = "pref_notification_required_location_links";
        public static final String NOTIFICATION_HISTORY = "pref_notification_history";

        public static final String REGISTERED_PUSH_TOKEN = "pref_fcm_token_current";
        public static final String PUSH_TOKENS_TO_UNREGISTER = "pref_fcm_tokens_to_unregister";
        public static final String LOCAL_PUSH_TOKEN = "pref_local_push_token";

        public static final String PENDING_DOWNLOADS = "pref_pending_downloads";
        public static final String COMPLETED_DOWNLOADS = "pref_completed_downloads";
        public static final String FAILED_DOWNLOADS = "pref_failed_downloads";
        public static final String DOWNLOAD_ERROR_MESSAGE = "pref_download_error_message";

        public static final String SCHEDULE_PAST_RECORDS_FILTER_VALUE = "pref_schedule_past_records_filter_value";
        public static final String SCHEDULE_ROOM_FILTER_VALUE = "pref_schedule_room_filter_value";
        public static final String SCHEDULE_DISTANCE_FILTER_VALUE = "pref_schedule_distance_filter_value";
        public static final String SCHEDULE_VENUE_FILTER_VALUE = "pref_schedule_venue_filter_value";
        public static final String SCHEDULE_TRACK_FILTER_VALUE = "pref_schedule_track_filter_value";

        public static final String MAP_VISIBLE_LAYER_IDS = "pref_map_visible_layer_ids";
        public static final String MAP_TYPE_VALUE = "pref_map_type_value";
        public static final String SELECTED_MENU_INDEX = "pref_selected_menu_index";
        public static final String LOCATION_AWARENESS_MESSAGE_SHOWN = "pref_location_awareness_message_shown";
        public static final String STATISTICS_MESSAGE_SHOWN = "pref_statistics_message_shown";

        public static final String AUTHENTICATE_RESPONSE = "pref_authenticate_response";
        public static final String AUTHORIZED_MODULES = "pref_authorized_modules";
        public static final String VIEWED_SUB_EXPERIENCES = "pref_views_sub-experiences";
        public static final String TENANT_USER_TOKEN = "tenant_user_token";
        public static final String CLEARED_BADGE_MODULE_IDS = "pref_cleared_badge_module_ids";

        public static final String TEMP_ACCESS_MODULE_ID = "pref_temp_access_module_id";
        public static final String TEMP_MODULE_ID = "pref_temp_module_id";
        public static final String TEMP_MODULE_DB_NAME = "pref_temp_module_db_name";
        public static final String TEMP_MODULE_EXPIRY = "pref_temp_module_expiry";
        public static final String AUTHORIZED_ACCESS_MODULE_USER_MAP = "pref_authorized_access_module_map";
        public static final String AUTHORIZED_ACCESS_MODULE_USER_OBJECT_MAP = "pref_authorized_access_module_user_object_map";

        public static final String SELECTED_TARGET_ENTITY_NAME = "pref_selected_target_entity_name";
        public static final String SELECTED_TARGET_ENTITY_ID = "pref_selected_target_entity_id";

        public static final String DISABLE_ALL_LOCATION_LINK_NOTIFICATIONS = "pref_disable_all_location_link_notifications";
        public static final String SNOOZED_LOCATION_LINK_NOTIFICATION_MAP = "pref_snoozed_location_link_map";
        public static final String VOTING_HISTORY_MAP = "pref_voting_history_map";

        public static final String SPLASH_SLIDE_SHOW_POSITION ="pref_splash_slide_show_position";
        public static final String SPLASH_SLIDE_SHOW_SERVER_JSON = "pref_splash_slide_show_server_json";

        public static final String EULA_LAST_SHOWN_DATE = "pref_eula_last_shown_date";
        public static final String PRIVACY_POLICY_LAST_SHOWN_DATE = "pref_privacy_policy_last_shown_date";

        public static final String RSS_RECORD_READ = "pref_rss_record_read";

        public static final String QUESTIONS_COUNT = "pref_questions_count";
        public static final String SELECTED_ANSWERS = "pref_selected_answers";
        public static final String SUB_ENTITIES_COUNT = "pref_sub_entities_count";

        public static final String FILE_DOWNLOAD_UPDATE_REQUIRED = "pref_file_download_update_required";
        public static final String LOCATION_LINK_UPDATE_REQUIRED = "pref_location_link_update_required";
        public static final String CHANGE_SUMMARY_NOTIFICATION = "pref_change_summary_notification";
        public static final String CHANGE_SUMMARY_NOTIFICATION_MESSAGE = "pref_change_summary_notification_message";

        public static final String FORCE_UPDATE = "pref_force_update";
        public static final String LATENT_ERROR = "pref_latent_error";

        public static final String SELECTED_NOTIFICATION_ENTITY_IDS = "pref_selected_notification_entity_ids";
        public static final String PLAIN_SORT_BY_INDEX = "pref_plain_sort_by_index";

        public static final String FIRST_TIME_LAUNCH = "pref_first_time_launch";
        public static final String APP_OTHER_AREAS = "pref_app_other_areas";

        public static final String EXTERNAL_SIGN_IN_CSRF_TOKEN_MAP = "external_sign_in_csrf_tokens_map";
    }

    private SodaSharedPreferences() {}

    /**
     * Created on the first getInstance call and reused after that; it holds no state of its own,
     * and each call works on the Context passed to it.
     */
    private static SodaSharedPreferences sInstance;

    public static SodaSharedPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new SodaSharedPreferences();
        }
        return sInstance;
    }

    /**
     * True for a key of any stored type, including sets and maps, which are saved as strings.
     */
    public boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    /**
     * Clears a preference with the passed key.
     *
     * @param key The Key.
     */
    public void clear(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().remove(key).apply();
    }

    /**
     * Stores the passed value with the passed key.
     *
     * @param key   The key.
     * @param value The string value.
     */
    public void put(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores the passed value with the passed key.
     *
     * @param key   The key.
     * @param value The boolean value.
     */
    public void put(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the passed value with the passed key.
     *
     * @param key The key.
     * @param i   The int value.
     */
    public void put(Context context, String key, int i) {
        getSharedPreferences(context).edit().putInt(key, i).apply();
    }

    /**
     * Stores the passed value with the passed key.
     *
     * @param key The key.
     * @param i   The long value.
     */
    public void put(Context context, String key, long i) {
        getSharedPreferences(context).edit().putLong(key, i).apply();
    }

    /**
     * Stores the passed value with the passed key.
     *
     * @param key The key.
     * @param i   The float value.
     */
    public void put(Context context, String key, float i) {
        getSharedPreferences(context).edit().putFloat(key, i).apply();
    }

    /**
     * Serialises the set as a JSON array string, so {a, b} is stored as ["a","b"] in the set's
     * iteration order. An empty set removes the key instead, so a later get returns the caller's
     * default rather than an empty set.
     */
    public void put(Context context, String key, Set<String> values) {
        JSONArray array = new JSONArray();

        for (String value : values) {
            array.put(value);
        }

        if (!values.isEmpty()) {
            put(context, key, array.toString());
        } else {
            clear(context, key);
        }
    }

    /**
     * Read-modify-write: get returns either a new set parsed from storage or the fresh HashSet
     * passed as the default, so adding to it never changes a shared object. Adding an item that is
     * already present still rewrites the same contents.
     */
    public void addStringToSet(Context context, String key, String newItem) {
        Set<String> values = get(context, key, new HashSet<String>());
        values.add(newItem);
        put(context, key, values);
    }

    public void removeStringFromSet(Context context, String key, String itemToRemove) {
        Set<String> values = get(context, key, new HashSet<String>());
        // Writes only when the item is present; removing the last item clears the key through
        // put's empty-set rule.
        if (values.contains(itemToRemove)) {
            values.remove(itemToRemove);
            put(context, key, values);
        }
    }

    /**
     * Always writes back, even when objectKey was absent; unlike the set form, an empty map is
     * stored as {} rather than cleared.
     */
    public void removeObjectFromMap(Context context, String key, String objectKey) {
        Map<String, String> values = get(context, key, new HashMap<String, String>());
        values.remove(objectKey);
        put(context, key, values);
    }

    /**
     * A null string always gives false, and a missing or unparsable key reads as an empty set.
     */
    public boolean setContainsString(Context context, String key, String otherString) {
        Set<String> values = get(context, key, new HashSet<String>());
        return (otherString != null) && values.contains(otherString);
    }

    /**
     * Serialises the map as one JSON object. org.json drops a name whose value is null, so such
     * entries are not saved. An entry that throws is logged and skipped, and the rest are still
     * stored.
     */
    public void put(Context context, String key, Map<String, String> values) {
        JSONObject object = new JSONObject();

        for (Map.Entry<String, String> value : values.entrySet()) {
            try {
                object.put(value.getKey(), value.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        put(context, key, object.toString());
    }

    /**
     * @param key          The key.
     * @param defaultValue The value to return if this is not set.
     * @return The stored value, or defaultValue if not set.
     */
    public String get(Context context, String key, String defaultValue) {
        // Reading a key that was saved with another type, such as an int, throws
        // ClassCastException from SharedPreferences.
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * @param key          The key.
     * @param defaultValue The value to return if this is not set.
     * @return The stored value, or defaultValue if not set.
     */
    public boolean get(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * @param key          The key.
     * @param defaultValue The value to return if this is not set.
     * @return The stored value, or defaultValue if not set.
     */
    public int get(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    /**
     * @param key          The key.
     * @param defaultValue The value to return if this is not set.
     * @return The stored value, or defaultValue if not set.
     */
    public long get(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * @param key          The key.
     * @param defaultValue The value to return if this is not set.
     * @return The stored value, or defaultValue if not set.
     */
    public float get(Context context, String key, float defaultValue) {
        return getSharedPreferences(context).getFloat(key, defaultValue);
    }

    /**
     * Parses the JSON array string written by the set form of put.
     */
    public Set<String> get(Context context, String key, Set<String> defaultValue) {
        Set<String> value = defaultValue;

        // The (String) null cast selects the String overload, so a missing key gives null and the
        // default is returned.
        String arrayString = get(context, key, (String) null);
        Set<String> values = new HashSet<String>();

        if (arrayString != null) {
            try {
                JSONArray array = new JSONArray(arrayString);

                for (int i = 0; i < array.length(); i++) {
                    values.add(array.optString(i));
                }
                // value is replaced only after the whole array has been read, so a malformed
                // string is logged and the default is returned instead of a partial set.
                value = values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Parses the JSON object string written by the map form of put. A missing key, a malformed
     * string or a failing getString returns the default, never a partly filled map.
     */
    public Map<String, String> get(Context context, String key, Map<String, String> defaultValue) {
        Map<String, String> value = defaultValue;

        String jsonObjectString = get(context, key, (String) null);
        Map<String, String> values = new HashMap<String, String>();

        if (jsonObjectString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonObjectString);

                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String objectKey = iterator.next();
                    values.put(objectKey, jsonObject.getString(objectKey));
                }

                value = values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep its own reference for
     * callbacks to keep arriving, and must unregister with that same object.
     */
    public void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        getSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public void unregisterSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Builds a per-item variant of a key: pref_x with suffix _7 gives pref_x_7, while a null or
     * empty suffix returns the key unchanged.
     */
    public static String keyWithSuffix(String key, String suffix) {
        if (!TextUtils.isEmpty(suffix)) {
            return key + suffix;
        } else {
            return key;
        }
    }

    /**
     * Each method resolves the default preferences file of the given Context, so values written
     * through one Context of the app are read back through any other.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Generates a random UUID only when none is stored. A missing key and a stored empty string
     * both count as unset, so an existing id is never replaced. It uses the SodaApp instance
     * rather than a passed Context.
     */
    public void checkDeviceId() {
        SodaApp application = SodaApp.get();
        if (TextUtils.isEmpty(get(application, PreferenceKeys.DEVICE_UUID, ""))) {
            put(application, PreferenceKeys.DEVICE_UUID, UUID.randomUUID().toString());
        }
    }
}
