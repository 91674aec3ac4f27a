/*
 * Declares a realmGet$/realmSet$ pair for each stored form property, which Realm calls to read and
 * write the object's values.
 */
package io.realm;

import com.zenrera.soda.data.model.module.ModuleField;

public interface com_zenrera_soda_data_model_addons_FormRealmProxyInterface {
    public int realmGet$type_fields_version();

    public void realmSet$type_fields_version(int value);

    public String realmGet$name();

    public void realmSet$name(String value);

    public String realmGet$type();

    public void realmSet$type(String value);

    public boolean realmGet$module_compatible();

    public void realmSet$module_compatible(boolean value);

    /**
     * The field list is a RealmList of ModuleField, which is Realm's own collection type.
     */
    public RealmList<ModuleField> realmGet$fields();

    public void realmSet$fields(RealmList<ModuleField> value);
}
