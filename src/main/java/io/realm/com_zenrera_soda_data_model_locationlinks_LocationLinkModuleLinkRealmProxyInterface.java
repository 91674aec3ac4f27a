package io.realm;

/**
 * Accessor contract for LocationLinkModuleLink: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_locationlinks_LocationLinkModuleLinkRealmProxyInterface {
    public String realmGet$database_name();

    public void realmSet$database_name(String value);

    public String realmGet$module_id();

    public void realmSet$module_id(String value);

    public String realmGet$record_id();

    public void realmSet$record_id(String value);

    public String realmGet$locked_message();

    public void realmSet$locked_message(String value);

    public String realmGet$accessTypeRaw();

    public void realmSet$accessTypeRaw(String value);
}
