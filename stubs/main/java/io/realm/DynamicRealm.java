/*
 * Stand-in for Realm Java's io.realm.DynamicRealm: a stored file seen by class and field names,
 * as a migration sees it.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
