package com.zenrera.soda.data.model.module.ModuleJsonData.Membership;

import android.text.TextUtils;

/**
 * How a membership module is shown, read from a record's view field by MembershipViewDeserializer:
 * the view type and its settings as JSON text.
 */
public class MembershipView {
    public enum Type {
        UNKNOWN,
        BUILT_IN
    }

    public String typeRaw;
    /**
     * The type's settings, still as JSON text, to be parsed according to getType.
     */
    public String data;

    /**
     * Empty or unknown types, in any letter case, give UNKNOWN.
     */
    public Type getType() {
        if (TextUtils.isEmpty(typeRaw)) {
            return Type.UNKNOWN;
        }
        try {
            // valueOf throws for a name outside Type, and the catch turns that into UNKNOWN.
            // "built_in" gives BUILT_IN.
            return Type.valueOf(typeRaw.toUpperCase());
        } catch (Exception e) {
            return Type.UNKNOWN;
        }
    }
}
