package com.zenrera.soda.data.model.modulelinks;

import io.realm.RealmObject;

/**
 * Where a module link is shown: a database and module, and a record id (empty for the module
 * itself, "__all__" or "__all_<language>__" for every record).
 */
public class ModuleLinkFromModule extends RealmObject {
    public String database_name;
    public String module_id;
    public String record_id;
}
