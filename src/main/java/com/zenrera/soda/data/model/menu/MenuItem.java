/*
 * Models one node of a menu tree as a Realm object: either a leaf pointing at a module in a named
 * entity database or at a system shortcut type, or a group whose children are further MenuItems.
 * Badge counts, error states and the settings search recurse through children and consult outside
 * services only at leaves, where DataManager supplies change counts and module data,
 * SodaSharedPreferences the cleared-badge set and QueuedSubmissionManager submission status. The
 * typeRaw text is parsed into Type, and shortcut type text doubles as a module id so that
 * getModuleId and isModuleIdSysShortCut agree.
 */
package com.zenrera.soda.data.model.menu;

import android.text.TextUtils;

import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.QueuedSubmissionManager;
import com.zenrera.soda.data.model.entity.EntityDatabase;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.SodaApp;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class MenuItem extends RealmObject
        implements com_zenrera_soda_data_model_menu_MenuItemRealmProxyInterface {
    public final static String COLUMN_WIDTH_SINGLE = "single";
    public final static String COLUMN_WIDTH_FULL = "full";

    public final static String ICON_TYPE_NONE = "none";
    public final static String ICON_TYPE_FONTAWESOME = "fontawesome";
    public final static String ICON_TYPE_INPUT = "input";

    public String menuItemId;
    @SerializedName("type")
    public String typeRaw;
    public String module_id;
    public String database_name;
    public String name;
    public String record_id;
    public String icon_url;
    public String icon_color;
    public String icon_type;
    public String column_width;
    public RealmList<MenuItem> children;
    public String is_group;

    public MenuItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each child deletes its own subtree first, and deleting a child also removes it from this
     * list, so counting down keeps the remaining indices valid; this item is deleted only after
     * all its children are gone.
     */
    public void cascadeDeleteFromRealm() {
        for (int i = realmGet$children().size() - 1; i >= 0; i--) {
            ((MenuItem) realmGet$children().get(i)).cascadeDeleteFromRealm();
        }
        deleteFromRealm();
    }

    /**
     * A group sums its children's counts recursively; a leaf, including a group with an empty
     * child list, reports DataManager's change count for its module unless that id is in the
     * cleared-badge preference set, in which case it stays 0. Example: a group over leaves with
     * counts 3 and 2, where the second was cleared, shows 3.
     */
    public int getChangeCountToDisplay() {
        int result = 0;
        if (realmGet$children() != null && realmGet$children().size() > 0) {
            for (MenuItem child : (RealmList<MenuItem>) realmGet$children()) {
                result += child.getChangeCountToDisplay();
            }
        } else {
            if (!SodaSharedPreferences.getInstance().setContainsString(SodaApp.get(), "pref_cleared_badge_module_ids", realmGet$module_id())) {
                result = DataManager.getInstance().getLastModifiedDataModuleChangeCount(realmGet$module_id());
            }
        }

        return result;
    }

    /**
     * A leaf ranks failed submissions as ERROR above pending ones as WARNING; a leaf with no
     * module id stays NORMAL.
     */
    public ErrorState getErrorState() {
        ErrorState errorState = ErrorState.NORMAL;
        if (realmGet$children() != null && realmGet$children().size() > 0) {
            // A group takes the first non-normal state of its children, escalating from warning to error
            for (MenuItem child : (RealmList<MenuItem>) realmGet$children()) {
                ErrorState childState = child.getErrorState();
                // Example: children NORMAL, WARNING, NORMAL, ERROR move the state to NORMAL,
                // WARNING, WARNING, ERROR, and then the loop stops; once the state is ERROR, no
                // later child can change it.
                if (errorState == ErrorState.NORMAL) {
                    errorState = childState;
                } else if (errorState == ErrorState.WARNING) {
                    if (childState == ErrorState.ERROR) {
                        errorState = ErrorState.ERROR;
                        break;
                    }
                }
            }
        } else if (realmGet$module_id() != null) {
            if (QueuedSubmissionManager.getInstance().hasFailedSubmissions(realmGet$module_id())) {
                errorState = ErrorState.ERROR;
            } else if (QueuedSubmissionManager.getInstance().hasPendingSubmissions(realmGet$module_id())) {
                errorState = ErrorState.WARNING;
            }
        }
        return errorState;
    }

    /**
     * Empty or null text gives UNSPECIFIED, and text that names no constant gives UNKNOWN, so
     * "settings" maps to SETTINGS but "profile" maps to UNKNOWN.
     */
    public Type getType() {
        if (TextUtils.isEmpty(realmGet$typeRaw())) return Type.UNSPECIFIED;
        try {
            return Type.valueOf(realmGet$typeRaw().toUpperCase());
        } catch (Exception e) {
            return Type.UNKNOWN;
        }
    }

    /**
     * Matches the database name exactly and the module id ignoring case. The break leaves only the
     * inner loop, so the scan goes on over later databases, and a match in a later database of the
     * same name replaces an earlier one. Returns null when nothing matches.
     */
    public Module getModuleData() {
        Module mod = null;
        List<EntityDatabase> entityDatabases = DataManager.getInstance().getEntityData().realmGet$entity_databases();
        for (EntityDatabase ed : entityDatabases) {
            if (ed.realmGet$database_name().equals(realmGet$database_name())) {
                List<Module> mods = ed.realmGet$modules();
                for (Module m : mods) {
                    if (m.realmGet$id().equalsIgnoreCase(realmGet$module_id())) {
                        mod = m;
                        break;
                    }
                }
            }
        }
        return mod;
    }

    public boolean isGroup() {
        return StringUtils.booleanValue(realmGet$is_group());
    }

    /**
     * The nine types listed here count as system shortcuts; this list must stay identical to the
     * one in isModuleIdSysShortCut, or getModuleId would return ids that the static check rejects.
     */
    public boolean isSystemShortcut() {
        Type menuItemType = getType();
        switch (menuItemType) {
            case SETTINGS:
            case NOTIFICATION_HISTORY:
            case MANAGE_DOWNLOADS:
            case TERMS_AND_CONDITIONS:
            case PRIVACY_POLICY:
            case MANAGE_ENTITIES:
            case NOTIFICATION_LOCATIONS:
            case STARTUP_QUESTIONS:
            case MANAGE_PROFILES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Depth-first search that returns true as soon as any leaf below has type SETTINGS; a group
     * with no such leaf returns false.
     */
    public boolean containsSettingsMenuItem() {
        if (realmGet$children() != null && realmGet$children().size() > 0) {
            for (MenuItem child : (RealmList<MenuItem>) realmGet$children()) {
                if (child.containsSettingsMenuItem()) {
                    return true;
                }
            }
            return false;
        } else {
            return getType() == Type.SETTINGS;
        }
    }

    /**
     * For a system shortcut, the raw type text is returned as the id: an item with typeRaw
     * "settings" returns "settings", which isModuleIdSysShortCut accepts.
     */
    public String getModuleId() {
        if (isSystemShortcut()) {
            return realmGet$typeRaw();
        } else {
            return realmGet$module_id();
        }
    }

    /**
     * Parses an id the same way getType parses typeRaw; a null id makes toUpperCase throw, which
     * the catch turns into UNKNOWN and therefore false.
     */
    public static boolean isModuleIdSysShortCut(final String moduleId) {
        Type menuItemType;
        try {
            menuItemType = Type.valueOf(moduleId.toUpperCase());
        } catch (Exception e) {
            menuItemType = Type.UNKNOWN;
        }
        switch (menuItemType) {
            case SETTINGS:
            case NOTIFICATION_HISTORY:
            case MANAGE_DOWNLOADS:
            case TERMS_AND_CONDITIONS:
            case PRIVACY_POLICY:
            case MANAGE_ENTITIES:
            case NOTIFICATION_LOCATIONS:
            case STARTUP_QUESTIONS:
            case MANAGE_PROFILES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Ordered from least to most severe; getErrorState only moves a group's state forward along
     * this order.
     */
    public enum ErrorState {
        NORMAL,
        WARNING,
        ERROR
    }

    /**
     * UNSPECIFIED marks missing type text and UNKNOWN marks unrecognized text; neither belongs to
     * the system shortcut set.
     */
    public enum Type {
        SETTINGS,
        NOTIFICATION_HISTORY,
        MANAGE_DOWNLOADS,
        TERMS_AND_CONDITIONS,
        PRIVACY_POLICY,
        MANAGE_ENTITIES,
        NOTIFICATION_LOCATIONS,
        STARTUP_QUESTIONS,
        MANAGE_PROFILES,
        UNSPECIFIED,
        UNKNOWN
    }


    @Override
    public RealmList<MenuItem> realmGet$children() {
        return children;
    }

    @Override
    public String realmGet$column_width() {
        return column_width;
    }

    @Override
    public String realmGet$database_name() {
        return database_name;
    }

    @Override
    public String realmGet$icon_color() {
        return icon_color;
    }

    @Override
    public String realmGet$icon_type() {
        return icon_type;
    }

    @Override
    public String realmGet$icon_url() {
        return icon_url;
    }

    @Override
    public String realmGet$is_group() {
        return is_group;
    }

    @Override
    public String realmGet$menuItemId() {
        return menuItemId;
    }

    @Override
    public String realmGet$module_id() {
        return module_id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$record_id() {
        return record_id;
    }

    @Override
    public String realmGet$typeRaw() {
        return typeRaw;
    }

    @Override
    public void realmSet$children(RealmList children) {
    this.children = children;
    }

    @Override
    public void realmSet$column_width(String column_width) {
    this.column_width = column_width;
    }

    @Override
    public void realmSet$database_name(String database_name) {
    this.database_name = database_name;
    }

    @Override
    public void realmSet$icon_color(String icon_color) {
    this.icon_color = icon_color;
    }

    @Override
    public void realmSet$icon_type(String icon_type) {
    this.icon_type = icon_type;
    }

    @Override
    public void realmSet$icon_url(String icon_url) {
    this.icon_url = icon_url;
    }

    @Override
    public void realmSet$is_group(String is_group) {
    this.is_group = is_group;
    }

    @Override
    public void realmSet$menuItemId(String menuItemId) {
    this.menuItemId = menuItemId;
    }

    @Override
    public void realmSet$module_id(String module_id) {
    this.module_id = module_id;
    }

    @Override
    public void realmSet$name(String name) {
    this.name = name;
    }

    @Override
    public void realmSet$record_id(String record_id) {
    this.record_id = record_id;
    }

    @Override
    public void realmSet$typeRaw(String typeRaw) {
    this.typeRaw = typeRaw;
    }
}
