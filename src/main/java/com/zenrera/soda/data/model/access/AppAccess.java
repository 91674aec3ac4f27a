package com.zenrera.soda.data.model.access;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Local (app access) sign-in data of one database: the users who may sign in on the device.
 */
public class AppAccess extends RealmObject {
    public String id;
    public String database_name;
    public boolean access_compatible;
    public RealmList<User> users;

    /**
     * Finds the user whose email matches the typed user name, ignoring case; null when none does.
     */
    public User getUser(String username) {
        if (users != null) {
            for (User user : users) {
                // Users without an email are skipped, and a null username matches no one.
                if (user.realmGet$email() != null && user.realmGet$email().equalsIgnoreCase(username)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Must run inside a write transaction. The users are deleted backwards before this object.
     */
    public void cascadeDeleteFromRealm() {
        if (users != null) {
            // Goes backwards because each deletion removes the user from this list and shifts the
            // later indices.
            for (int i = users.size() - 1; i >= 0; i--) {
                users.get(i).deleteFromRealm();
            }
        }
        // Runs last, since the users cannot be reached once this object is deleted.
        deleteFromRealm();
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$database_name() {
        return database_name;
    }

    public boolean realmGet$access_compatible() {
        return access_compatible;
    }
}
