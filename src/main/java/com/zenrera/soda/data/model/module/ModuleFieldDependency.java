package com.zenrera.soda.data.model.module;

import io.realm.RealmObject;

/**
 * A field is shown only while the field named by key holds value. The value is kept as JSON text
 * (a single value is wrapped in an array, as ModuleFieldDependencyDeserializer does).
 */
public class ModuleFieldDependency extends RealmObject {
    public String key;
    /**
     * Holds JSON text such as ["yes"], or null; the deserializer never stores a bare primitive.
     */
    public String value;

    public String realmGet$key() {
        return key;
    }

    public String realmGet$value() {
        return value;
    }
}
