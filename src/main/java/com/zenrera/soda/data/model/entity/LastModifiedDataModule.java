/*
 * Realm-persisted change marker for one module: a string id, a change counter and an optional
 * linked hash object. cascadeDeleteFromRealm removes the linked hash before it removes the module
 * itself.
 */
package com.zenrera.soda.data.model.entity;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class LastModifiedDataModule extends RealmObject
        implements com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxyInterface {
    public int change_count;
    public String id;
    public LastModifiedDataModuleHash last_modified_hash;

    public LastModifiedDataModule() {
        // Managed proxies need their Realm context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void cascadeDeleteFromRealm() {
        // The hash link is optional; when none is set, only this object is deleted. The hash goes
        // first because once this object is deleted, its fields, including the link, can no longer
        // be read.
        if (realmGet$last_modified_hash() != null) {
            realmGet$last_modified_hash().deleteFromRealm();
        }
        deleteFromRealm();
    }

    @Override
    public int realmGet$change_count() {
        return this.change_count;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public LastModifiedDataModuleHash realmGet$last_modified_hash() {
        return this.last_modified_hash;
    }

    @Override
    public void realmSet$change_count(int changeCount) {
        this.change_count = changeCount;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$last_modified_hash(LastModifiedDataModuleHash lastModifiedHash) {
        this.last_modified_hash = lastModifiedHash;
    }
}
