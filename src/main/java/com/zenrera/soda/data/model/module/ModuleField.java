/*
 * Holds one field definition of a module as a Realm-persisted object that Gson can also fill from
 * JSON, where the JSON "type" property lands in typeRaw. Its helpers turn stored strings into
 * enums (getType, getValidationType), decide whether an empty answer must be rejected, look up
 * entries of the values list by key, and reduce a JSON-array answer to a single display string.
 * Every helper reads through the realmGet$ accessors, so the same code works on an unmanaged
 * instance and on a Realm-managed proxy. cascadeDeleteFromRealm removes the child values and
 * options before the field itself.
 */
package com.zenrera.soda.data.model.module;

import android.text.TextUtils;

import com.zenrera.soda.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * A type of object that represents a field on a {@link Module}
 */
public class ModuleField extends RealmObject
        implements com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface {
    /**
     * Known values of key, the name of a field; ModuleRecord.getTitle, for example, passes
     * MODULE_FIELD_KEY_NAME or MODULE_FIELD_KEY_TITLE to getFieldValue to pick the text shown as a
     * record's title.
     */
    public static final String MODULE_FIELD_KEY_ACTION_TYPE = "action_type";
    public static final String MODULE_FIELD_KEY_ACTION_TYPE_SETTINGS = "action_type_settings";
    public static final String MODULE_FIELD_KEY_ACTIVE = "active";
    public static final String MODULE_FIELD_KEY_ADDRESS = "address";
    public static final String MODULE_FIELD_KEY_ALLDAY = "allday";
    public static final String MODULE_FIELD_KEY_AUDIO = "audio";
    public static final String MODULE_FIELD_KEY_BUTTON = "button";
    public static final String MODULE_FIELD_KEY_CHANNEL_ID = "channel_id";
    public static final String MODULE_FIELD_KEY_COMPANY = "company";
    public static final String MODULE_FIELD_KEY_CONTACTS = "contacts";
    public static final String MODULE_FIELD_KEY_CONTENT = "content";
    public static final String MODULE_FIELD_KEY_DATE = "date";
    public static final String MODULE_FIELD_KEY_DATE_TIMEZONE_ABBR = "date_timezone_abbr";
    public static final String MODULE_FIELD_KEY_DEFAULT_SHOW = "default_show";
    public static final String MODULE_FIELD_KEY_DEPENDENCIES = "dependencies";
    public static final String MODULE_FIELD_KEY_DESCRIPTION = "description";
    public static final String MODULE_FIELD_KEY_DESCRIPTION_RAW = "description_raw";
    public static final String MODULE_FIELD_KEY_EMBED_CODE = "embed_code";
    public static final String MODULE_FIELD_KEY_EMBED_GRID = "embed_grid";
    public static final String MODULE_FIELD_KEY_ENDDATE_TZ_ABBR = "enddate_tz_abbr";
    public static final String MODULE_FIELD_KEY_END_DATE = "enddate";
    public static final String MODULE_FIELD_KEY_END_DATETIME = "end_datetime";
    public static final String MODULE_FIELD_KEY_END_DATE_UTC = "enddateutc";
    public static final String MODULE_FIELD_KEY_EXCERPT = "excerpt";
    public static final String MODULE_FIELD_KEY_EXCERPT_HTML = "excerpt_html";
    public static final String MODULE_FIELD_KEY_FORCE_DOWNLOAD = "force_download";
    public static final String MODULE_FIELD_KEY_FROM_MODULE = "from_module";
    public static final String MODULE_FIELD_KEY_GEO_JSON = "geojson";
    public static final String MODULE_FIELD_KEY_GPS_SUBMIT = "gps_submit";
    public static final String MODULE_FIELD_KEY_HTML = "html";
    public static final String MODULE_FIELD_KEY_IMAGE_360 = "image_360";
    public static final String MODULE_FIELD_KEY_IMAGE_URL = "image_url";
    public static final String MODULE_FIELD_KEY_INSTRUCTIONS = "instructions";
    public static final String MODULE_FIELD_KEY_INTERACTIVE_GRID = "interactive_grid";
    public static final String MODULE_FIELD_KEY_JSON_DATA = "json_data";
    public static final String MODULE_FIELD_KEY_LABEL = "label";
    public static final String MODULE_FIELD_KEY_LATCH_ON_ACCESS = "latch_on_access";
    public static final String MODULE_FIELD_KEY_LATITUDE = "latitude";
    public static final String MODULE_FIELD_KEY_LOCATION_LINK = "location_link";
    public static final String MODULE_FIELD_KEY_LONGITUDE = "longitude";
    public static final String MODULE_FIELD_KEY_MAX_GRID_HEIGHT = "max_height_grid";
    public static final String MODULE_FIELD_KEY_MEDIA_DESCRIPTION = "media_description";
    public static final String MODULE_FIELD_KEY_MEDIA_TYPE = "media_type";
    public static final String MODULE_FIELD_KEY_MONITORING_SETTINGS = "monitoring_settings";
    public static final String MODULE_FIELD_KEY_MONITORING_TYPE = "monitoring_type";
    public static final String MODULE_FIELD_KEY_NAME = "name";
    public static final String MODULE_FIELD_KEY_NOTIFICATION = "notification";
    public static final String MODULE_FIELD_KEY_OFFLINE = "offline";
    public static final String MODULE_FIELD_KEY_OPEN_IN_EXTERNAL = "open_in_external";
    public static final String MODULE_FIELD_KEY_PDF_URL = "pdf_url";
    public static final String MODULE_FIELD_KEY_PHOTO = "photo";
    public static final String MODULE_FIELD_KEY_PHOTOS = "photos";
    public static final String MODULE_FIELD_KEY_QUESTIONS = "questions";
    public static final String MODULE_FIELD_KEY_RANK = "rank";
    public static final String MODULE_FIELD_KEY_ROOM = "room";
    public static final String MODULE_FIELD_KEY_SHOW_BRAND_LOGO = "show_brand_logo";
    public static final String MODULE_FIELD_KEY_STARTDATE_TZ_ABBR = "startdate_tz_abbr";
    public static final String MODULE_FIELD_KEY_START_DATE = "startdate";
    public static final String MODULE_FIELD_KEY_START_DATETIME = "start_datetime";
    public static final String MODULE_FIELD_KEY_START_DATE_UTC = "startdateutc";
    public static final String MODULE_FIELD_KEY_SUBMIT_BUTTON_LABEL = "button_label";
    public static final String MODULE_FIELD_KEY_SUPPORTS_CHECKIN = "supports_checkin";
    public static final String MODULE_FIELD_KEY_TIMEZONE = "timezone";
    public static final String MODULE_FIELD_KEY_TIME_TBA = "time_tba";
    public static final String MODULE_FIELD_KEY_TITLE = "title";
    public static final String MODULE_FIELD_KEY_TITLE_HTML = "title_html";
    public static final String MODULE_FIELD_KEY_TO_MODULE = "to_module";
    public static final String MODULE_FIELD_KEY_TRACK = "track";
    public static final String MODULE_FIELD_KEY_URL = "url";
    public static final String MODULE_FIELD_KEY_VENUE = "venue";
    public static final String MODULE_FIELD_KEY_VIDEO = "video";
    public static final String MODULE_FIELD_KEY_VIEW = "view";
    public static final String MODULE_FIELD_KEY_WEBSITE = "website";

    public String key;
    /**
     * Gson fills this from the JSON "type" property; getType maps it to the Type enum, and
     * getTypeRaw exposes the original text when no constant matches.
     */
    @SerializedName("type")
    public String typeRaw;
    public String value;
    public int rank;
    public int length;
    public boolean input;
    public boolean optional;
    public String default_json;
    public String profile;
    /**
     * Child fields of the same class, so one definition can hold a tree of nested definitions.
     */
    public RealmList<ModuleField> fields;
    public RealmList<ModuleFieldDependency> dependencies;
    public boolean onlysetup;
    public OptionData options;
    public String annotation;
    public int group;
    public String fallbackOption;
    public boolean use_values_api;
    public RealmList<AddOn> add_ons;
    /**
     * Text naming a ValidationType in any case, or empty for none; read only through
     * getValidationType.
     */
    public String validation;
    public ElementProps element_props;
    /**
     * Per-key entries searched by moduleFieldValueForKey and deleted one by one in
     * cascadeDeleteFromRealm; both walk the list directly, so it must not be null when they run.
     */
    public RealmList<ModuleFieldValue> values;
    public String values_api_key;
    public boolean internal_only;
    public String auth_url;

    /**
     * A Realm-generated proxy subclass binds its object context here; an instance made with plain
     * new is not a proxy and stays unmanaged.
     */
    public ModuleField() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Type getType() {
        // Null and "" both count as empty, so a field with no type yields UNKNOWN without reaching
        // valueOf.
        if (TextUtils.isEmpty(realmGet$typeRaw())) {
            return Type.UNKNOWN;
        }

        try {
            // Matching ignores case because the raw text is upper-cased first: "datetime_tz"
            // becomes DATETIME_TZ and "Select_List" becomes SELECT_LIST.
            return Type.valueOf(realmGet$typeRaw().toUpperCase());
        } catch (Exception e) {
            // Text with no matching constant, such as "slider", makes valueOf throw
            // IllegalArgumentException, and the field is reported as UNKNOWN instead of failing.
            return Type.UNKNOWN;
        }
    }

    public boolean isProfileEditable() {
        // Case-sensitive: only the exact text "editable" counts, and the isEmpty check keeps a
        // null profile away from equals.
        return !TextUtils.isEmpty(realmGet$profile()) && realmGet$profile().equals("editable");
    }

    public String getTypeRaw() {
        return realmGet$typeRaw();
    }

    public boolean isOptional() {
        boolean isOptional;
        // Any exception raised while reading the flag is swallowed, and the field is then treated
        // as required.
        try {
            isOptional = realmGet$optional();
        } catch (Exception e) {
            isOptional = false;
        }
        return isOptional;
    }

    public boolean shouldValidateNonEmpty() {
        // An answer is mandatory only when the field takes input, is not optional and is not the
        // submit button; this reads optional directly, so unlike isOptional it does not catch an
        // exception from the accessor.
        return realmGet$input() && !realmGet$optional() && getType() != Type.SUBMIT_BUTTON;
    }

    public ValidationType getValidationType() {
        // An empty or null validation means no check at all.
        if (TextUtils.isEmpty(realmGet$validation())) {
            return ValidationType.NONE;
        }

        // Any other text must name a constant once upper-cased, "email" giving EMAIL; unrecognised
        // text makes valueOf throw IllegalArgumentException to the caller.
        return ValidationType.valueOf(realmGet$validation().toUpperCase());
    }

    /**
     * Iterates through the values array and returns the {@link ModuleFieldValue}
     * object whose key matches the passed in key (ignoring case), or null if
     * there is none.
     */
    public ModuleFieldValue moduleFieldValueForKey(String key) {
        ModuleFieldValue foundModuleFieldValue = null;

        for (ModuleFieldValue currentValue : realmGet$values()) {
            // The argument key must be non-null because equalsIgnoreCase is called on it, while an
            // element with a null key simply never matches; the first match in list order wins.
            if (key.equalsIgnoreCase(currentValue.realmGet$key())) {
                foundModuleFieldValue = currentValue;
                break;
            }
        }

        return foundModuleFieldValue;
    }

    public String convertModuleFieldDataJsonStringToString(String json) {
        String output = null;

        // Array-valued types keep the whole JSON text, so ["a","b"] is returned unchanged.
        if (getType() == Type.CHECKBOX_ARRAY || getType() == Type.MULTI_SELECT) {
            output = json;
        } else {
            try {
                // The anonymous TypeToken subclass preserves the generic List<String> type, which
                // tells Gson to build a list of strings.
                java.lang.reflect.Type listType = new TypeToken<List<String>>(){}.getType();
                List<String> result = new Gson().fromJson(json, listType);

                // Only the first element is kept: ["Main hall","Room 2"] yields "Main hall", and
                // an empty array [] leaves output null.
                if (result.size() > 0) {
                    output = result.get(0);

                    if (getType() == ModuleField.Type.DATETIME_TZ) {
                        // For DATETIME_TZ the element is replaced by this field's stored value,
                        // parsed with the UTC pattern, shifted to local time and then formatted
                        // with the timezone pattern.
                        Date dateFromUtc = DateUtils.sDateTimeTimezoneUTCFormat.parse(realmGet$value());
                        Date dateFromUtcConverted = DateUtils.convertUTCToLocalDate(dateFromUtc);
                        output = DateUtils.sDateTimeTimezoneFormat.format(dateFromUtcConverted);
                    }
                }
            } catch (Throwable t) {
                // Reached on malformed JSON, on a date parse failure, or when Gson returns null
                // for null input, which makes result.size() throw.
                Timber.w(t.getLocalizedMessage());

                /**
                 * We had an error - just return the json string unformatted
                 */
                output = json;
            }
        }

        return output;
    }

    public void cascadeDeleteFromRealm() {
        // Walks from the end so the indices still ahead stay valid if deleting an entry removes it
        // from this list.
        for (int i = realmGet$values().size() - 1; i >= 0; i--) {
            realmGet$values().get(i).cascadeDeleteFromRealm();
        }

        // options is optional and is only deleted when present.
        if (realmGet$options() != null) {
            realmGet$options().cascadeDeleteFromRealm();
        }

        //TODO: cascade delete the rest of these

        deleteFromRealm();
    }

    /**
     * Accessors required by the Realm proxy interface; a managed proxy overrides them to read the
     * database, which is why the helpers above call these instead of the fields.
     */
    @Override
    public RealmList<AddOn> realmGet$add_ons() {
        return add_ons;
    }

    @Override
    public String realmGet$annotation() {
        return annotation;
    }

    @Override
    public String realmGet$auth_url() {
        return auth_url;
    }

    @Override
    public String realmGet$default_json() {
        return default_json;
    }

    @Override
    public RealmList<ModuleFieldDependency> realmGet$dependencies() {
        return dependencies;
    }

    @Override
    public ElementProps realmGet$element_props() {
        return element_props;
    }

    @Override
    public String realmGet$fallbackOption() {
        return fallbackOption;
    }

    @Override
    public RealmList<ModuleField> realmGet$fields() {
        return fields;
    }

    @Override
    public int realmGet$group() {
        return group;
    }

    @Override
    public boolean realmGet$input() {
        return input;
    }

    @Override
    public boolean realmGet$internal_only() {
        return internal_only;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public int realmGet$length() {
        return length;
    }

    @Override
    public boolean realmGet$onlysetup() {
        return onlysetup;
    }

    @Override
    public boolean realmGet$optional() {
        return optional;
    }

    @Override
    public OptionData realmGet$options() {
        return options;
    }

    @Override
    public String realmGet$profile() {
        return profile;
    }

    @Override
    public int realmGet$rank() {
        return rank;
    }

    @Override
    public String realmGet$typeRaw() {
        return typeRaw;
    }

    @Override
    public boolean realmGet$use_values_api() {
        return use_values_api;
    }

    @Override
    public String realmGet$validation() {
        return validation;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public RealmList<ModuleFieldValue> realmGet$values() {
        return values;
    }

    @Override
    public String realmGet$values_api_key() {
        return values_api_key;
    }

    /**
     * Setters counterpart to the getters above, taking raw RealmList types as the generated
     * interface declares them.
     */
    @Override
    public void realmSet$add_ons(RealmList add_ons) {
        this.add_ons = add_ons;
    }

    @Override
    public void realmSet$annotation(String annotation) {
        this.annotation = annotation;
    }

    @Override
    public void realmSet$auth_url(String auth_url) {
        this.auth_url = auth_url;
    }

    @Override
    public void realmSet$default_json(String default_json) {
        this.default_json = default_json;
    }

    @Override
    public void realmSet$dependencies(RealmList dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public void realmSet$element_props(ElementProps element_props) {
        this.element_props = element_props;
    }

    @Override
    public void realmSet$fallbackOption(String fallbackOption) {
        this.fallbackOption = fallbackOption;
    }

    @Override
    public void realmSet$fields(RealmList fields) {
        this.fields = fields;
    }

    @Override
    public void realmSet$group(int group) {
        this.group = group;
    }

    @Override
    public void realmSet$input(boolean input) {
        this.input = input;
    }

    @Override
    public void realmSet$internal_only(boolean internal_only) {
        this.internal_only = internal_only;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$length(int length) {
        this.length = length;
    }

    @Override
    public void realmSet$onlysetup(boolean onlysetup) {
        this.onlysetup = onlysetup;
    }

    @Override
    public void realmSet$optional(boolean optional) {
        this.optional = optional;
    }

    @Override
    public void realmSet$options(OptionData options) {
        this.options = options;
    }

    @Override
    public void realmSet$profile(String profile) {
        this.profile = profile;
    }

    @Override
    public void realmSet$rank(int rank) {
        this.rank = rank;
    }

    @Override
    public void realmSet$typeRaw(String typeRaw) {
        this.typeRaw = typeRaw;
    }

    @Override
    public void realmSet$use_values_api(boolean use_values_api) {
        this.use_values_api = use_values_api;
    }

    @Override
    public void realmSet$validation(String validation) {
        this.validation = validation;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public void realmSet$values(RealmList values) {
        this.values = values;
    }

    @Override
    public void realmSet$values_api_key(String values_api_key) {
        this.values_api_key = values_api_key;
    }

    /**
     * Results of getValidationType; the validation text must name one of these, ignoring case.
     */
    public enum ValidationType {
        EMAIL, NONE
    }

    /**
     * Targets of getType, which upper-cases typeRaw before valueOf, so "select_list" maps to
     * SELECT_LIST; UNKNOWN is returned for empty or unmatched text.
     */
    public enum Type {
        URL, EDITOR, TEXT, TEXTAREA, PHONE, EMAIL, PHOTO, DATETIME, DATE,
        SOCIAL_FACEBOOK, SOCIAL_TWITTER, SOCIAL_YOUTUBE,
        SOCIAL_INSTAGRAM, SOCIAL_LINKEDIN, TIMEZONE, TIME, BOOLEAN,
        COORDINATE, PDF, RANK, LINK, MEETING_REQUEST, NUMBER, USERNAME,
        GPS, PASSWORD, ARRAY, SELECT_LIST, SUBMIT_BUTTON, HTML, CONTACTS,
        PRODUCT_LIST, MULTI_PHOTO, MULTI_SELECT, MOBILE, EXTERNAL_SIGN_IN_BUTTON,
        CHECKBOX, CHECKBOX_ARRAY, SUBFIELD_ARRAY, DATETIME_TZ, HEADER, UNKNOWN
    }
}
