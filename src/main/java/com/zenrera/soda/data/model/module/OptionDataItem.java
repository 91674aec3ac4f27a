/*
 * One picker option stored in Realm: the name shown and the value sent.
 */
package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * One option: the name shown and the value sent.
 */
public class OptionDataItem extends RealmObject {
    public String name;
    public String value;

    /**
     * Realm needs a public no-argument constructor to build managed objects.
     */
    public OptionDataItem() {
    }

    public OptionDataItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$value() {
        return value;
    }
}
