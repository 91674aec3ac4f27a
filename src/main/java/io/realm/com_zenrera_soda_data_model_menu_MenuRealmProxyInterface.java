package io.realm;

import com.zenrera.soda.data.model.menu.MenuItem;

/**
 * Accessor contract for Menu: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_menu_MenuRealmProxyInterface {
    /**
     * The ...Raw fields keep the String form of their values.
     */
    public String realmGet$displayModeRaw();

    public void realmSet$displayModeRaw(String value);

    public String realmGet$buttonsModeRaw();

    public void realmSet$buttonsModeRaw(String value);

    /**
     * The tests walk compiled_menu in order and expect its first item to be named News.
     */
    public RealmList<MenuItem> realmGet$compiled_menu();

    public void realmSet$compiled_menu(RealmList<MenuItem> value);

    public String realmGet$footer_module_id();

    public void realmSet$footer_module_id(String value);

    public String realmGet$access_module_id();

    public void realmSet$access_module_id(String value);

    public String realmGet$accessTypeRaw();

    public void realmSet$accessTypeRaw(String value);
}
