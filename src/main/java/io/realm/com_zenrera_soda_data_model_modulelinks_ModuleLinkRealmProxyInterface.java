package io.realm;

import com.zenrera.soda.data.model.modulelinks.ModuleLinkButton;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkFromModule;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkToModule;

/**
 * Accessor contract for ModuleLink: one realmGet$ and realmSet$ pair per stored field, named after the
 * field exactly as declared.
 */
public interface com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface {
    public ModuleLinkFromModule realmGet$from_module();

    public void realmSet$from_module(ModuleLinkFromModule value);

    public ModuleLinkToModule realmGet$to_module();

    public void realmSet$to_module(ModuleLinkToModule value);

    public ModuleLinkButton realmGet$button();

    public void realmSet$button(ModuleLinkButton value);

    /**
     * active is the only primitive here; the other accessors return objects of their own model
     * types.
     */
    public boolean realmGet$active();

    public void realmSet$active(boolean value);
}
