/*
 * Realm-persisted form description that holds an ordered list of ModuleField entries, a name and
 * type, a fields version and a compatibility flag. Code reads and writes its state through the
 * realmGet$/realmSet$ accessors, so that a managed Realm proxy subclass can send those calls to
 * the database while an unmanaged instance just uses the plain fields. cascadeDeleteFromRealm
 * removes each owned field before it removes the form itself.
 */
package com.zenrera.soda.data.model.addons;

import com.zenrera.soda.data.model.module.ModuleField;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_addons_FormRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Form extends RealmObject implements com_zenrera_soda_data_model_addons_FormRealmProxyInterface {
    public RealmList<ModuleField> fields;
    public boolean module_compatible;
    public String name;
    public int type_fields_version;
    public String type;

    public Form() {
        // Managed proxies need their Realm context before use
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void cascadeDeleteFromRealm() {
        // The loop walks from the last index down to 0, so dropping an entry from the managed list
        // while deleting it cannot shift entries that have not been visited yet. Each ModuleField
        // runs its own cascade first.
        for (int i = realmGet$fields().size()-1; i >= 0; i--) {
            ((ModuleField) realmGet$fields().get(i)).cascadeDeleteFromRealm();
        }
        // The form is deleted only after its fields, because its list has to stay readable while
        // the children are removed.
        deleteFromRealm();
    }

    @Override
    public RealmList realmGet$fields() {
        return this.fields;
    }

    @Override
    public boolean realmGet$module_compatible() {
        return this.module_compatible;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public int realmGet$type_fields_version() {
        return this.type_fields_version;
    }

    @Override
    public void realmSet$fields(RealmList fields) {
        this.fields = fields;
    }

    @Override
    public void realmSet$module_compatible(boolean module_compatible) {
        this.module_compatible = module_compatible;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$type_fields_version(int type_fields_version) {
        this.type_fields_version = type_fields_version;
    }
}
