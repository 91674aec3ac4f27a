package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * One contact of a record, by the id of a record in the contacts module.
 */
public class ModuleContactDataItem extends RealmObject {
    /**
     * Holds an id only; deleting this item never deletes the referenced contact record.
     */
    public String contact_id;

    /**
     * Owns no child objects, so deleting itself is the whole cascade.
     */
    public void cascadeDeleteFromRealm() {
        deleteFromRealm();
    }

    public String realmGet$contact_id() {
        return contact_id;
    }
}
