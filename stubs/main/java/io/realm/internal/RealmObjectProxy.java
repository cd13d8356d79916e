/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy: the stand-in makes no proxy
 * classes, so no model object implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
