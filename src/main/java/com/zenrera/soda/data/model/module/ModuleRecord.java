/*
 * Stores one record of a module in Realm, keeping its field values in a ModuleData and its contact
 * values in a ModuleContactData. Lookups by field key go through data, and getFieldValue turns a
 * missing data object, a missing item or an empty value into "" so that callers get no null from
 * it. getHashString and getTitle build on getFieldValue, and cascadeDeleteFromRealm removes both
 * child objects before the record itself.
 */
package com.zenrera.soda.data.model.module;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_module_ModuleRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of object that represents a module record
 */
public class ModuleRecord extends RealmObject
        implements com_zenrera_soda_data_model_module_ModuleRecordRealmProxyInterface {
    public String _id;
    public int type_fields_version;
    public ModuleData data;
    public ModuleContactData data_contacts;
    public String language;
    public String module_id;
    public String group_key;

    /**
     * A Realm-generated proxy binds its object context here; a record made with plain new stays
     * unmanaged.
     */
    public ModuleRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public boolean containsFieldValue(String key) {
        // True when data exists and getDataItem finds an item for the key, even if that item's
        // value is empty.
        return realmGet$data() != null && realmGet$data().getDataItem(key) != null;
    }

    public String getFieldValue(String key) {
        // Starts as "" so every path that finds no usable value returns an empty string, not null.
        String value = "";

        if (realmGet$data() != null) {
            ModuleDataItem dataItem = realmGet$data().getDataItem(key);

            if (dataItem != null && !TextUtils.isEmpty(dataItem.realmGet$value())) {
                value = dataItem.realmGet$value();
            }
        }

        return value;
    }

    public boolean hasFieldValue(String key) {
        // Asks data.hasDataItem instead of fetching the item; false whenever data is null.
        return realmGet$data() != null && realmGet$data().hasDataItem(key);
    }

    public void cascadeDeleteFromRealm() {
        // Children are removed first because after deleteFromRealm this object's links can no
        // longer be read to reach them.
        if (realmGet$data() != null) {
            realmGet$data().cascadeDeleteFromRealm();
        }

        if (realmGet$data_contacts() != null) {
            realmGet$data_contacts().cascadeDeleteFromRealm();
        }

        deleteFromRealm();
    }

    /**
     * Loop through a record of fields and create a hash from their concatenated values.
     */
    public String getHashString(List<String> fields) {
        List<String> fieldValues = new ArrayList<>();

        for (String currentField : fields) {
            // Missing fields contribute "", so the list always has one entry per requested key.
            fieldValues.add(getFieldValue(currentField));
        }

        // Values are joined with no separator, so "ab","" and "a","b" hash alike; values "A" and
        // "B" give "AB", whose hash 65*31+66 = 2081 becomes "2081", and an empty key list gives
        // "0".
        return String.valueOf(TextUtils.join("", fieldValues).hashCode());
    }

    /**
     * Provide a single method to handle the title of the record. The module field used depends
     * on the module type; for other module types null is returned.
     */
    public String getTitle(Module.Type moduleType) {
        String title = null;

        // Name-keyed module types take the name field, and for example a CONTACTLIST record with
        // name "Ada" returns "Ada", or "" if the name is missing.
        if (moduleType == Module.Type.CONTACTLIST ||
                moduleType == Module.Type.PLAINLIST ||
                moduleType == Module.Type.OUTPUT_LIST ||
                moduleType == Module.Type.LOCATIONS ||
                moduleType == Module.Type.CAMPAIGNS) {
            title = getFieldValue(ModuleField.MODULE_FIELD_KEY_NAME);
        } else if (moduleType == Module.Type.SCHEDULELIST ||
                moduleType == Module.Type.SCHEDULELIST_SYNC ||
                moduleType == Module.Type.WPEVENTS) {
            // Schedule and event types take the title field instead; any type not listed in either
            // branch returns null.
            title = getFieldValue(ModuleField.MODULE_FIELD_KEY_TITLE);
        }

        return title;
    }

    @Override
    public String realmGet$_id() {
        return _id;
    }

    @Override
    public ModuleData realmGet$data() {
        return data;
    }

    @Override
    public ModuleContactData realmGet$data_contacts() {
        return data_contacts;
    }

    @Override
    public String realmGet$group_key() {
        return group_key;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public String realmGet$module_id() {
        return module_id;
    }

    @Override
    public int realmGet$type_fields_version() {
        return type_fields_version;
    }

    @Override
    public void realmSet$_id(String _id) {
        this._id = _id;
    }

    @Override
    public void realmSet$data(ModuleData data) {
        this.data = data;
    }

    @Override
    public void realmSet$data_contacts(ModuleContactData data_contacts) {
        this.data_contacts = data_contacts;
    }

    @Override
    public void realmSet$group_key(String group_key) {
        this.group_key = group_key;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public void realmSet$module_id(String module_id) {
        this.module_id = module_id;
    }

    @Override
    public void realmSet$type_fields_version(int type_fields_version) {
        this.type_fields_version = type_fields_version;
    }
}
