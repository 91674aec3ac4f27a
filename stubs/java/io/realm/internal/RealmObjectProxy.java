// Stand-in for io.realm.internal.RealmObjectProxy (realm-android-library); no stand-in object implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
