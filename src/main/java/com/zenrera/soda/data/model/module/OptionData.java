package com.zenrera.soda.data.model.module;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The named options of a picker field, e.g. time zone names and their ids.
 */
public class OptionData extends RealmObject {
    public RealmList<OptionDataItem> options;

    /**
     * Must run inside a write transaction; the options go first, backwards.
     */
    public void cascadeDeleteFromRealm() {
        // A null list has no items to delete.
        if (options != null) {
            // Deleting an item also removes it from the list, so walking from the end keeps the
            // indexes still to visit valid.
            for (int i = options.size() - 1; i >= 0; i--) {
                options.get(i).deleteFromRealm();
            }
        }
        deleteFromRealm();
    }

    public RealmList<OptionDataItem> realmGet$options() {
        return options;
    }
}
