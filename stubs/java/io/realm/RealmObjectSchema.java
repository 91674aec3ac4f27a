// Stand-in for io.realm.RealmObjectSchema (realm-android-library).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // Replaces an existing field of that name; Realm throws IllegalArgumentException instead.
        fields.put(fieldName, fieldType);
        return this;
    }
}
