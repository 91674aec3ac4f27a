/*
 * Persists one setting of a module in Realm as a key, a type and a textual value, and reads the
 * value back as a boolean, an integer or a string. The constants name the setting keys callers
 * look for, such as ttl_s.
 */
package com.zenrera.soda.data.model.module;

import com.zenrera.soda.utils.StringUtils;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_module_ModuleSettingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * A type of object that represents a setting for a module
 */
public class ModuleSetting extends RealmObject
        implements com_zenrera_soda_data_model_module_ModuleSettingRealmProxyInterface {
    public static final String MODULE_SETTING_KEY_BACKGROUND_COLOR = "background_color";
    public static final String MODULE_SETTING_KEY_BACKGROUND_IMAGE_LANDSCAPE = "background_image_landscape";
    public static final String MODULE_SETTING_KEY_BACKGROUND_IMAGE_PORTRAIT = "background_image_portrait";
    public static final String MODULE_SETTING_KEY_DATA_ONLY = "data_only";
    public static final String MODULE_SETTING_KEY_DEFAULT_SORT_ORDER = "default_sort_order";
    public static final String MODULE_SETTING_KEY_DETAILS_TITLE_OVERRIDE = "details_title_override";
    public static final String MODULE_SETTING_KEY_FONT_COLOR = "font_color";
    public static final String MODULE_SETTING_KEY_FORCE_DATA_RESET = "force_data_reset";
    public static final String MODULE_SETTING_KEY_HIDE_DETAILS_HEADER_IMAGES = "hide_details_header_images";
    public static final String MODULE_SETTING_KEY_LOCKED_COLOR = "locked_color";
    public static final String MODULE_SETTING_KEY_OFFLINE = "offline";
    public static final String MODULE_SETTING_KEY_SHOW_IMAGES = "show_images";
    public static final String MODULE_SETTING_KEY_TTL_S = "ttl_s";

    public String key;
    /**
     * Stored but not consulted by the getters; the caller picks which getter, and therefore which
     * parse, applies.
     */
    public String type;
    public String value;

    /**
     * A Realm-generated proxy binds its object context here; a plain instance stays unmanaged.
     */
    public ModuleSetting() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean getBooleanValue() {
        // How the text maps to true or false is left entirely to StringUtils.booleanValue.
        return StringUtils.booleanValue(realmGet$value());
    }

    public int getIntegerValue() {
        // Throws NumberFormatException when the value is null, empty or not a whole number within
        // int range: "3600" gives 3600, while "3600s" throws.
        return Integer.parseInt(realmGet$value());
    }

    public String getStringValue() {
        return realmGet$value();
    }

    public void cascadeDeleteFromRealm() {
        // A setting owns no child objects, so deleting itself is the whole cascade, matching the
        // cascadeDeleteFromRealm methods of ModuleField and ModuleRecord.
        deleteFromRealm();
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
