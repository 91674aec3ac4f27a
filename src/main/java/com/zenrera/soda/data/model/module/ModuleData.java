package com.zenrera.soda.data.model.module;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A record's field values, one item per field key (built by ModuleDataDeserializer).
 */
public class ModuleData extends RealmObject {
    public RealmList<ModuleDataItem> items;

    /**
     * The first item with this key, or null.
     */
    public ModuleDataItem getDataItem(String key) {
        if (items != null) {
            for (ModuleDataItem item : items) {
                // Items without a key are skipped, and a null key argument matches none.
                if (item.realmGet$key() != null && item.realmGet$key().equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * True only when an item with this key exists and its value is not empty.
     */
    public boolean hasDataItem(String key) {
        ModuleDataItem item = getDataItem(key);
        // An item holding null or an empty string counts as absent here, though getDataItem still
        // returns it.
        return item != null && !TextUtils.isEmpty(item.realmGet$value());
    }

    /**
     * Must run inside a write transaction; the items go first, backwards.
     */
    public void cascadeDeleteFromRealm() {
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                // Goes backwards, since each deletion removes the item from this list and shifts
                // the later ones.
                items.get(i).deleteFromRealm();
            }
        }
        deleteFromRealm();
    }

    public RealmList<ModuleDataItem> realmGet$items() {
        return items;
    }
}
