package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * Display options of a field's element.
 */
public class ElementProps extends RealmObject {
    /**
     * Reads false when the server omits it.
     */
    public boolean single_select;

    public boolean realmGet$single_select() {
        return single_select;
    }
}
