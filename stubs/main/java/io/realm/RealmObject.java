/*
 * Stand-in for Realm Java's io.realm.RealmObject (Realm's native library cannot load on a JVM):
 * the base class of the stored model classes.
 */
package io.realm;

public abstract class RealmObject {
}
