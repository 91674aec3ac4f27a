package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * One field value of a record. Values that were not plain JSON values (arrays, objects) are kept
 * as their JSON text.
 */
public class ModuleDataItem extends RealmObject {
    public String key;
    public String value;

    /**
     * Realm needs a public no-argument constructor to create instances when loading stored items.
     */
    public ModuleDataItem() {
    }

    public ModuleDataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String realmGet$key() {
        return key;
    }

    public String realmGet$value() {
        return value;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }
}
