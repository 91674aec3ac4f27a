package com.zenrera.soda.data.model.modulelinks;

import io.realm.RealmObject;

/**
 * Realm-persisted link between two modules, shown through a button when active.
 */
public class ModuleLink extends RealmObject {
    public ModuleLinkFromModule from_module;
    public ModuleLinkToModule to_module;
    public ModuleLinkButton button;

    public boolean active;
}
