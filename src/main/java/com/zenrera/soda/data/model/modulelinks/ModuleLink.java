/*
 * Stores, as a Realm object, a link from one module to another together with its button and an
 * active flag; each realmGet$ and realmSet$ method of the implemented Realm proxy interface reads
 * or writes the matching public field directly, with no checks or conversion.
 */
package com.zenrera.soda.data.model.modulelinks;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface;

public class ModuleLink extends RealmObject implements com_zenrera_soda_data_model_modulelinks_ModuleLinkRealmProxyInterface {
    /**
     * The three link parts are other model types and stay null until set.
     */
    public ModuleLinkFromModule from_module;
    public ModuleLinkToModule to_module;
    public ModuleLinkButton button;

    /**
     * A primitive, so a link that never had active set reads as false.
     */
    public boolean active;

    @Override
    public ModuleLinkFromModule realmGet$from_module() {
        return from_module;
    }

    @Override
    public ModuleLinkToModule realmGet$to_module() {
        return to_module;
    }

    @Override
    public ModuleLinkButton realmGet$button() {
        return button;
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    @Override
    public void realmSet$from_module(ModuleLinkFromModule from_module) {
        this.from_module = from_module;
    }

    @Override
    public void realmSet$to_module(ModuleLinkToModule to_module) {
        this.to_module = to_module;
    }

    @Override
    public void realmSet$button(ModuleLinkButton button) {
        this.button = button;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }
}
