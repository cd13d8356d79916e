/*
 * Stand-in for Realm Java's io.realm.RealmResults: the objects a query found.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E object : this) {
            realm.delete(object);
        }
        clear();
        return any;
    }
}
