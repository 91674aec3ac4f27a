/*
 * Declares a getter and setter pair, prefixed realmGet$ and realmSet$, for each stored property of
 * a module: strings, ints and booleans, one linked ModuleInfo, and RealmList collections of
 * fields, groups, records and settings. It holds no state or logic; implementing classes decide
 * how values are read and written.
 */
package io.realm;

import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleGroup;
import com.zenrera.soda.data.model.module.ModuleInfo;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;

public interface com_zenrera_soda_data_model_module_ModuleRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$footer_module_id();
    public void realmSet$footer_module_id(String value);
    public int realmGet$rank();
    public void realmSet$rank(int value);
    public String realmGet$message();
    public void realmSet$message(String value);
    /**
     * The list-valued properties take and return RealmList rather than a plain java.util.List.
     */
    public RealmList<ModuleField> realmGet$fields();
    public void realmSet$fields(RealmList<ModuleField> value);
    /**
     * typeRaw, subTypeRaw and accessTypeRaw are kept as raw strings; nothing here parses or checks
     * them.
     */
    public String realmGet$typeRaw();
    public void realmSet$typeRaw(String value);
    public String realmGet$subTypeRaw();
    public void realmSet$subTypeRaw(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * info is a single linked ModuleInfo object, not a list.
     */
    public ModuleInfo realmGet$info();
    public void realmSet$info(ModuleInfo value);
    public boolean realmGet$module_compatible();
    public void realmSet$module_compatible(boolean value);
    public RealmList<ModuleGroup> realmGet$groups();
    public void realmSet$groups(RealmList<ModuleGroup> value);
    public String realmGet$default_app_handling();
    public void realmSet$default_app_handling(String value);
    public RealmList<ModuleRecord> realmGet$records();
    public void realmSet$records(RealmList<ModuleRecord> value);
    public String realmGet$access_module_id();
    public void realmSet$access_module_id(String value);
    public String realmGet$password_reset();
    public void realmSet$password_reset(String value);
    /**
     * dirty is only a stored boolean flag; nothing here sets or clears it on its own.
     */
    public boolean realmGet$dirty();
    public void realmSet$dirty(boolean value);
    public boolean realmGet$is_parent();
    public void realmSet$is_parent(boolean value);
    public String realmGet$accessTypeRaw();
    public void realmSet$accessTypeRaw(String value);
    /**
     * type_fields_version is a plain int, with no range enforced here.
     */
    public int realmGet$type_fields_version();
    public void realmSet$type_fields_version(int value);
    public RealmList<ModuleSetting> realmGet$settings();
    public void realmSet$settings(RealmList<ModuleSetting> value);
}
