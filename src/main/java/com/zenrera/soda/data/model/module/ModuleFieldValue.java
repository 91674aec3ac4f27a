package com.zenrera.soda.data.model.module;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One choice of a select, multi-select or checkbox-array field: key is what is sent, value the
 * label shown. additional_info is JSON text (for products: currency and total_amount).
 */
public class ModuleFieldValue extends RealmObject {
    public String key;
    public String value;
    public String additional_info;
    public boolean disabled;
    public boolean internal_only;
    /**
     * Has the same type as the parent, so choices can nest to any depth.
     */
    public RealmList<ModuleFieldValue> children;
    public int depth;

    /**
     * The label, or the key when there is no label.
     */
    public String getDisplayValue() {
        // An empty label falls back too. For example, key "7" with value "" shows "7".
        return TextUtils.isEmpty(value) ? key : value;
    }

    /**
     * Must run inside a write transaction; the children go first, backwards.
     */
    public void cascadeDeleteFromRealm() {
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                // Recurses through each child's own children, so the whole tree is removed. It
                // goes backwards because each deletion shrinks this list.
                children.get(i).cascadeDeleteFromRealm();
            }
        }
        deleteFromRealm();
    }

    public String realmGet$key() {
        return key;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public String realmGet$additional_info() {
        return additional_info;
    }

    public boolean realmGet$disabled() {
        return disabled;
    }

    public boolean realmGet$internal_only() {
        return internal_only;
    }

    public RealmList<ModuleFieldValue> realmGet$children() {
        return children;
    }

    public void realmSet$depth(int depth) {
        this.depth = depth;
    }
}
