package io.realm;

/**
 * Accessor contract for ModuleSetting: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_module_ModuleSettingRealmProxyInterface {
    public String realmGet$key();

    public void realmSet$key(String value);

    /**
     * All three fields are Strings; this contract leaves value as a String whatever type says.
     */
    public String realmGet$type();

    public void realmSet$type(String value);

    public String realmGet$value();

    public void realmSet$value(String value);
}
