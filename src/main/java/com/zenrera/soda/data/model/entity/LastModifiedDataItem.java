package com.zenrera.soda.data.model.entity;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * What the server last sent for one database: per module its change count and hashes. The stored
 * items are sent back as they are with the next entity-data and change-summary requests.
 */
public class LastModifiedDataItem extends RealmObject {
    public String database_name;
    public RealmList<LastModifiedDataModule> modules;

    /**
     * Must run inside a write transaction; the modules (with their hashes) go first, backwards.
     */
    public void cascadeDeleteFromRealm() {
        if (modules != null) {
            for (int i = modules.size() - 1; i >= 0; i--) {
                // Goes backwards, as each deletion removes the module from this list and shifts
                // the later indices.
                modules.get(i).cascadeDeleteFromRealm();
            }
        }
        // Runs last, because modules cannot be read once this object is deleted.
        deleteFromRealm();
    }
}
