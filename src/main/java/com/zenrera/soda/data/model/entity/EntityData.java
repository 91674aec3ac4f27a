/*
 * Realm-persisted record that gathers an app's configuration and sync data, mostly as RealmLists
 * of related objects, plus a date of last update. Every read and write goes through the
 * realmGet$/realmSet$ accessors, so a managed Realm proxy can redirect them to the database, while
 * an unmanaged instance keeps its values in the plain fields. The only logic is getAppAccess,
 * which scans the access list for the entry that belongs to a given database name.
 */
package com.zenrera.soda.data.model.entity;

import com.zenrera.soda.data.model.access.AppAccess;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.module.ModuleRecord;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_entity_EntityDataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.Iterator;

public class EntityData extends RealmObject
        implements com_zenrera_soda_data_model_entity_EntityDataRealmProxyInterface {

    public AddOns add_ons;
    public RealmList<AppAccess> app_access;
    public String app_logo;
    public Date dateUpdated;
    public RealmList<EntityDatabase> entity_databases;
    public RealmList<LastModifiedDataItem> last_modified_data;
    public RealmList<ModuleRecord> location_links;
    public Menu menu;
    public RealmList<ModuleRecord> module_links;

    public EntityData() {
        // Managed proxies need their Realm context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the first AppAccess whose database_name equals databaseName, ignoring case, or null
     * when the list is null, empty or has no match. For example, a stored "Sales" matches a
     * request for "sales". Every stored entry must have a non-null database_name, because the
     * comparison is called on the stored value. A null argument never matches.
     */
    public AppAccess getAppAccess(String databaseName) {
        // The size check only skips creating an iterator; an empty list would fall through to null
        // anyway.
        if (realmGet$app_access() != null && realmGet$app_access().size() > 0) {
            RealmList<AppAccess> accessList = realmGet$app_access();
            Iterator iterator = accessList.iterator();
            while (iterator.hasNext()) {
                // The cast is needed because the iterator is raw and yields Object.
                AppAccess appAccess = (AppAccess) iterator.next();
                if (appAccess.realmGet$database_name().equalsIgnoreCase(databaseName)) {
                    return appAccess;
                }
            }
        }
        return null;
    }

    @Override
    public AddOns realmGet$add_ons() {
        return this.add_ons;
    }

    @Override
    public RealmList<AppAccess> realmGet$app_access() {
        return this.app_access;
    }

    @Override
    public String realmGet$app_logo() {
        return this.app_logo;
    }

    @Override
    public Date realmGet$dateUpdated() {
        return this.dateUpdated;
    }

    @Override
    public RealmList<EntityDatabase> realmGet$entity_databases() {
        return this.entity_databases;
    }

    @Override
    public RealmList<LastModifiedDataItem> realmGet$last_modified_data() {
        return this.last_modified_data;
    }

    @Override
    public RealmList<ModuleRecord> realmGet$location_links() {
        return this.location_links;
    }

    @Override
    public Menu realmGet$menu() {
        return this.menu;
    }

    @Override
    public RealmList<ModuleRecord> realmGet$module_links() {
        return this.module_links;
    }

    @Override
    public void realmSet$add_ons(AddOns addOns) {
        this.add_ons = addOns;
    }

    @Override
    public void realmSet$app_access(RealmList appAccess) {
        this.app_access = appAccess;
    }

    @Override
    public void realmSet$app_logo(String appLogo) {
        this.app_logo = appLogo;
    }

    @Override
    public void realmSet$dateUpdated(Date dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    @Override
    public void realmSet$entity_databases(RealmList entityDatabases) {
        this.entity_databases = entityDatabases;
    }

    @Override
    public void realmSet$last_modified_data(RealmList lastModifiedData) {
        this.last_modified_data = lastModifiedData;
    }

    @Override
    public void realmSet$location_links(RealmList locationLinks) {
        this.location_links = locationLinks;
    }

    @Override
    public void realmSet$menu(Menu menu) {
        this.menu = menu;
    }

    @Override
    public void realmSet$module_links(RealmList moduleLinks) {
        this.module_links = moduleLinks;
    }
}
