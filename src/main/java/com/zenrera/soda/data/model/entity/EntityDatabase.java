/*
 * A Realm-stored pairing of one database name with the modules that belong to it; each realmGet$
 * accessor returns its field directly.
 */
package com.zenrera.soda.data.model.entity;

import com.zenrera.soda.data.model.module.Module;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One database of the entity and its modules.
 */
public class EntityDatabase extends RealmObject {
    public String database_name;
    public RealmList<Module> modules;

    public String realmGet$database_name() {
        return database_name;
    }

    public RealmList<Module> realmGet$modules() {
        return modules;
    }
}
