package com.zenrera.soda.data.model.versions;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An app version the server offered as an update, and whether the user chose to skip it.
 */
public class AppVersion extends RealmObject {
    @PrimaryKey
    public String update_version;
    public boolean skipped;

    public boolean realmGet$skipped() {
        return skipped;
    }

    public void realmSet$skipped(boolean skipped) {
        this.skipped = skipped;
    }
}
