package io.realm;

import com.zenrera.soda.data.model.entity.LastModifiedDataModuleHash;

/**
 * Accessor contract for LastModifiedDataModule: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_entity_LastModifiedDataModuleRealmProxyInterface {
    /**
     * These accessor names follow the model's field names, so renaming a field in
     * LastModifiedDataModule renames its pair here and every call to it.
     */
    public int realmGet$change_count();

    public void realmSet$change_count(int value);

    public String realmGet$id();

    public void realmSet$id(String value);

    public LastModifiedDataModuleHash realmGet$last_modified_hash();

    public void realmSet$last_modified_hash(LastModifiedDataModuleHash value);
}
