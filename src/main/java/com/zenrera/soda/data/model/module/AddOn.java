package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * An add-on a field asks for, named by type (e.g. "meeting_request"); the form itself is found in
 * the entity's add-ons.
 */
public class AddOn extends RealmObject {
    /**
     * Matched against the type of the forms in the entity's AddOns.
     */
    public String type;

    public String realmGet$type() {
        return type;
    }
}
