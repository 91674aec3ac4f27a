package io.realm;

import com.zenrera.soda.data.model.module.ModuleContactData;
import com.zenrera.soda.data.model.module.ModuleData;

/**
 * Accessor contract for ModuleRecord: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_module_ModuleRecordRealmProxyInterface {
    /**
     * _id keeps its leading underscore, giving realmGet$_id rather than the realmGet$id other
     * models have.
     */
    public String realmGet$_id();

    public void realmSet$_id(String value);

    /**
     * type_fields_version is a primitive, so its getter always returns a number.
     */
    public int realmGet$type_fields_version();

    public void realmSet$type_fields_version(int value);

    public ModuleData realmGet$data();

    public void realmSet$data(ModuleData value);

    public ModuleContactData realmGet$data_contacts();

    public void realmSet$data_contacts(ModuleContactData value);

    public String realmGet$language();

    public void realmSet$language(String value);

    public String realmGet$module_id();

    public void realmSet$module_id(String value);

    public String realmGet$group_key();

    public void realmSet$group_key(String value);
}
