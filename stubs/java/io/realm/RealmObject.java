// Stand-in for io.realm.RealmObject (realm-android-library): base of the models, tracks which store manages the object.
package io.realm;

public abstract class RealmObject {

    /** The store that manages this object, or null while it is unmanaged. */
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm$store.deleteObject(this);
    }

    /** Unmanaged objects are always valid; managed ones until they are deleted. */
    public final boolean isValid() {
        return realm$store == null || !realm$deleted;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm$store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        realm$store.addChangeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        if (realm$store != null) {
            realm$store.removeAllChangeListeners(this);
        }
    }
}
