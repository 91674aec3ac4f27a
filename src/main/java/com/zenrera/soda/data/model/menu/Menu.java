/*
 * Models a menu's configuration as a Realm object filled by Gson: raw strings for display mode,
 * buttons mode and access type, a list of compiled MenuItem entries, and footer and access module
 * ids. The mode and access-type getters turn the raw strings into enum values with fallbacks, so
 * missing or unmatched server text gives a default instead of an exception. cascadeDeleteFromRealm
 * walks the item list, letting each item delete its own subtree, and then deletes the menu.
 */
package com.zenrera.soda.data.model.menu;

import android.text.TextUtils;

import com.zenrera.soda.data.model.module.Module;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_menu_MenuRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Menu extends RealmObject implements com_zenrera_soda_data_model_menu_MenuRealmProxyInterface {
    @SerializedName("display_mode")
    private String displayModeRaw;
    @SerializedName("buttons_mode")
    private String buttonsModeRaw;
    public RealmList<MenuItem> compiled_menu;
    public String footer_module_id;
    public String access_module_id;
    @SerializedName("access_type")
    public String accessTypeRaw;

    public Menu() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Null or empty text falls back to SANDWICH, and so does text naming no constant: "grid"
     * upper-cases to GRID and matches, while "list" makes valueOf throw and also yields SANDWICH.
     */
    public DisplayMode getDisplayMode() {
        if (TextUtils.isEmpty(realmGet$displayModeRaw())) return DisplayMode.SANDWICH;
        try {
            return DisplayMode.valueOf(realmGet$displayModeRaw().toUpperCase());
        } catch (Exception e) {
            return DisplayMode.SANDWICH;
        }
    }

    /**
     * Same pattern as getDisplayMode, with SQUARE as the fallback for both missing and unmatched
     * text.
     */
    public ButtonsMode getButtonsMode() {
        if (TextUtils.isEmpty(realmGet$buttonsModeRaw())) return ButtonsMode.SQUARE;
        try {
            return ButtonsMode.valueOf(realmGet$buttonsModeRaw().toUpperCase());
        } catch (Exception e) {
            return ButtonsMode.SQUARE;
        }
    }

    /**
     * Unlike the mode getters, this keeps the two failures apart: missing text gives UNDEFINED,
     * while text naming no AccessType constant gives UNKNOWN.
     */
    public Module.AccessType getAccessType() {
        if (TextUtils.isEmpty(realmGet$accessTypeRaw())) return Module.AccessType.UNDEFINED;
        try {
            return Module.AccessType.valueOf(realmGet$accessTypeRaw().toUpperCase());
        } catch (Exception e) {
            return Module.AccessType.UNKNOWN;
        }
    }

    /**
     * Iterates from the last index down because deleting a MenuItem also removes it from this
     * RealmList; a forward loop would shift the remaining items and skip every other one. The menu
     * row is deleted last, after its list has been read.
     */
    public void cascadeDeleteFromRealm() {
        for (int i = realmGet$compiled_menu().size() - 1; i >= 0; i--) {
            ((MenuItem) realmGet$compiled_menu().get(i)).cascadeDeleteFromRealm();
        }
        deleteFromRealm();
    }

    public enum DisplayMode {
        SANDWICH,
        GRID,
        BOTTOM
    }

    public enum ButtonsMode {
        ROUNDED,
        SQUARE,
        IMAGE
    }

    @Override
    public String realmGet$accessTypeRaw() {
        return accessTypeRaw;
    }

    @Override
    public String realmGet$access_module_id() {
        return access_module_id;
    }

    @Override
    public String realmGet$buttonsModeRaw() {
        return buttonsModeRaw;
    }

    @Override
    public RealmList<MenuItem> realmGet$compiled_menu() {
        return compiled_menu;
    }

    @Override
    public String realmGet$displayModeRaw() {
        return displayModeRaw;
    }

    @Override
    public String realmGet$footer_module_id() {
        return footer_module_id;
    }

    @Override
    public void realmSet$accessTypeRaw(String accessTypeRaw) {
    this.accessTypeRaw = accessTypeRaw;
    }

    @Override
    public void realmSet$access_module_id(String access_module_id) {
    this.access_module_id = access_module_id;
    }

    @Override
    public void realmSet$buttonsModeRaw(String buttonsModeRaw) {
    this.buttonsModeRaw = buttonsModeRaw;
    }

    @Override
    public void realmSet$compiled_menu(RealmList compiled_menu) {
    this.compiled_menu = compiled_menu;
    }

    @Override
    public void realmSet$displayModeRaw(String displayModeRaw) {
    this.displayModeRaw = displayModeRaw;
    }

    @Override
    public void realmSet$footer_module_id(String footer_module_id) {
    this.footer_module_id = footer_module_id;
    }
}
