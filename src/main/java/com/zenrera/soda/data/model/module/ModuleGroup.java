package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * A named group of a module's records (records name it by group_key).
 */
public class ModuleGroup extends RealmObject {
    public String key;
    public String name;

    /**
     * Owns no child objects, so deleting itself is the whole cascade.
     */
    public void cascadeDeleteFromRealm() {
        deleteFromRealm();
    }

    public String realmGet$key() {
        return key;
    }

    public String realmGet$name() {
        return name;
    }
}
