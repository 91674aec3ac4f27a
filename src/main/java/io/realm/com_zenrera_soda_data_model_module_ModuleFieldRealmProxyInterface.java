/*
 * Declares getter and setter pairs for a form field definition, and each getter's type matches its
 * setter's parameter. Besides its scalar settings it links to other stored objects: one OptionData
 * and one ElementProps, and lists of nested fields, dependencies, add-ons and values.
 */
package io.realm;

import com.zenrera.soda.data.model.module.AddOn;
import com.zenrera.soda.data.model.module.ElementProps;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.data.model.module.OptionData;

/**
 * Accessor contract for ModuleField: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_module_ModuleFieldRealmProxyInterface {
    public String realmGet$key();

    public void realmSet$key(String value);

    public String realmGet$typeRaw();

    public void realmSet$typeRaw(String value);

    public String realmGet$value();

    public void realmSet$value(String value);

    /**
     * rank, length and group are int, and input, optional, onlysetup, use_values_api and
     * internal_only are boolean, so these never read as null; every other member is a reference
     * and can.
     */
    public int realmGet$rank();

    public void realmSet$rank(int value);

    public int realmGet$length();

    public void realmSet$length(int value);

    public boolean realmGet$input();

    public void realmSet$input(boolean value);

    public boolean realmGet$optional();

    public void realmSet$optional(boolean value);

    /**
     * default_json and validation are held here as plain Strings; this contract places no
     * structure on their content.
     */
    public String realmGet$default_json();

    public void realmSet$default_json(String value);

    public String realmGet$profile();

    public void realmSet$profile(String value);

    /**
     * fields is typed RealmList<ModuleField>, so a field can contain fields of the same kind, to
     * whatever depth the stored data has.
     */
    public RealmList<ModuleField> realmGet$fields();

    public void realmSet$fields(RealmList<ModuleField> value);

    public RealmList<ModuleFieldDependency> realmGet$dependencies();

    public void realmSet$dependencies(RealmList<ModuleFieldDependency> value);

    public boolean realmGet$onlysetup();

    public void realmSet$onlysetup(boolean value);

    /**
     * options holds a single OptionData object, while values holds a list of ModuleFieldValue;
     * they are separate members with separate setters.
     */
    public OptionData realmGet$options();

    public void realmSet$options(OptionData value);

    public String realmGet$annotation();

    public void realmSet$annotation(String value);

    public int realmGet$group();

    public void realmSet$group(int value);

    public String realmGet$fallbackOption();

    public void realmSet$fallbackOption(String value);

    public boolean realmGet$use_values_api();

    public void realmSet$use_values_api(boolean value);

    public RealmList<AddOn> realmGet$add_ons();

    public void realmSet$add_ons(RealmList<AddOn> value);

    public String realmGet$validation();

    public void realmSet$validation(String value);

    public ElementProps realmGet$element_props();

    public void realmSet$element_props(ElementProps value);

    public RealmList<ModuleFieldValue> realmGet$values();

    public void realmSet$values(RealmList<ModuleFieldValue> value);

    public String realmGet$values_api_key();

    public void realmSet$values_api_key(String value);

    public boolean realmGet$internal_only();

    public void realmSet$internal_only(boolean value);

    public String realmGet$auth_url();

    public void realmSet$auth_url(String value);
}
