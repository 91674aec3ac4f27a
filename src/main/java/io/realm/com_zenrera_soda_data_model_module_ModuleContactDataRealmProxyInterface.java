package io.realm;

import com.zenrera.soda.data.model.module.ModuleContactDataItem;

/**
 * Accessor contract for ModuleContactData: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_module_ModuleContactDataRealmProxyInterface {
    public RealmList<ModuleContactDataItem> realmGet$contacts_contacts();

    public void realmSet$contacts_contacts(RealmList<ModuleContactDataItem> value);

    public String realmGet$contacts_moduleid();

    public void realmSet$contacts_moduleid(String value);
}
