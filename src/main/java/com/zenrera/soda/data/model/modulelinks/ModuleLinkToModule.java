package com.zenrera.soda.data.model.modulelinks;

import io.realm.RealmObject;

/**
 * Where a module link leads: a database, module and optional record.
 */
public class ModuleLinkToModule extends RealmObject {
    public String database_name;
    public String module_id;
    /**
     * Null or empty opens the module itself rather than one record.
     */
    public String record_id;

    public String realmGet$database_name() {
        return database_name;
    }

    public String realmGet$module_id() {
        return module_id;
    }

    public String realmGet$record_id() {
        return record_id;
    }
}
