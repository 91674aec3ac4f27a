/*
 * Declares the paired accessors of one menu entry: its identifiers, display name, icon settings
 * and column width as Strings, plus a list of child entries. AccessJobsTest finds a shortcut by
 * matching realmGet$typeRaw, and DataSyncTest reads realmGet$name in menu order.
 */
package io.realm;

import com.zenrera.soda.data.model.menu.MenuItem;

/**
 * Accessor contract for MenuItem: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface {
    public String realmGet$menuItemId();

    public void realmSet$menuItemId(String value);

    public String realmGet$typeRaw();

    public void realmSet$typeRaw(String value);

    public String realmGet$module_id();

    public void realmSet$module_id(String value);

    public String realmGet$database_name();

    public void realmSet$database_name(String value);

    public String realmGet$name();

    public void realmSet$name(String value);

    public String realmGet$record_id();

    public void realmSet$record_id(String value);

    public String realmGet$icon_url();

    public void realmSet$icon_url(String value);

    public String realmGet$icon_color();

    public void realmSet$icon_color(String value);

    public String realmGet$icon_type();

    public void realmSet$icon_type(String value);

    public String realmGet$column_width();

    public void realmSet$column_width(String value);

    /**
     * children is typed RealmList<MenuItem>, so an entry can hold entries of its own, and menus
     * form a tree below Menu's compiled_menu list.
     */
    public RealmList<MenuItem> realmGet$children();

    public void realmSet$children(RealmList<MenuItem> value);

    public String realmGet$is_group();

    public void realmSet$is_group(String value);
}
