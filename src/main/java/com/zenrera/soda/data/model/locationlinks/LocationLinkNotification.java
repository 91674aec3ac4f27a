/*
 * Holds a location link's notification as a Realm-persisted record of an active flag, a title and
 * a message. equals treats two notifications as the same when all three values match.
 * cascadeDeleteFromRealm removes the record, which links to no other Realm objects.
 */
package com.zenrera.soda.data.model.locationlinks;

import com.zenrera.soda.utils.GeneralUtils;

import io.realm.RealmObject;
import io.realm.com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class LocationLinkNotification extends RealmObject
        implements com_zenrera_soda_data_model_locationlinks_LocationLinkNotificationRealmProxyInterface {
    public boolean active;
    public String title;
    public String message;

    /**
     * When Realm instantiates a proxy subclass, this binds it to its Realm object context; plain
     * instances skip the step.
     */
    public LocationLinkNotification() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Compares the flag first, then title and message through GeneralUtils.isStringEqual with both
     * options set to true; the first mismatch returns false, and an argument of another type is
     * never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationLinkNotification) {
            LocationLinkNotification compareTo = (LocationLinkNotification) o;

            if (compareTo.realmGet$active() != realmGet$active()) {
                return false;
            } else if (!GeneralUtils.isStringEqual(compareTo.realmGet$title(), realmGet$title(), true, true)) {
                return false;
            } else if (!GeneralUtils.isStringEqual(compareTo.realmGet$message(), realmGet$message(), true, true)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * With no linked objects to cascade into, deleting this row is the whole cascade.
     */
    public void cascadeDeleteFromRealm() {
        deleteFromRealm();
    }

    /**
     * Begin Getters/Setters:
     */

    @Override
    public boolean realmGet$active() {
        return active;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
