package com.zenrera.soda.data.model.access;

import android.text.TextUtils;

import com.zenrera.soda.utils.EncodingUtils;

import io.realm.RealmObject;

/**
 * A user of local (app access) sign-in. The password is never stored: password holds the SHA-1
 * hex digest of the database name followed by the password.
 */
public class User extends RealmObject {
    public String _id;
    public String email;
    public String password;

    /**
     * True when the SHA-1 of databaseName + password matches the stored digest (hex, any case).
     */
    public boolean validatePassword(String password, String databaseName) {
        // A missing stored digest or a null typed password always fails.
        if (TextUtils.isEmpty(this.password) || password == null) {
            return false;
        }
        // A null database name counts as empty. For example, database "db" with password "pw"
        // hashes the text "dbpw".
        String digest = EncodingUtils.SHA1((databaseName != null ? databaseName : "") + password);
        return this.password.equalsIgnoreCase(digest);
    }

    public String realmGet$_id() {
        return _id;
    }

    public String realmGet$email() {
        return email;
    }
}
