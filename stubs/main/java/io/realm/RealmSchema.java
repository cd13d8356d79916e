/*
 * Stand-in for Realm Java's io.realm.RealmSchema: the classes of a stored file.
 */
package io.realm;

import com.google.gson.JsonObject;

public class RealmSchema {
    private final JsonObject classes;

    RealmSchema(JsonObject classes) {
        this.classes = classes;
    }

    /** The class stored under that name (its simple name), or null. */
    public RealmObjectSchema get(String className) {
        for (String stored : classes.keySet()) {
            if (stored.equals(className) || stored.endsWith("." + className)) {
                return new RealmObjectSchema(classes.getAsJsonObject(stored));
            }
        }
        return null;
    }
}
