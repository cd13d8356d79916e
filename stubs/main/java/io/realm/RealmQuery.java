/*
 * Stand-in for Realm Java's io.realm.RealmQuery: filters the stored objects of one class by the
 * values of their fields.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Realm realm;
    private final List<E> candidates;

    RealmQuery(Realm realm, List<E> candidates) {
        this.realm = realm;
        // Copies the objects now, so later changes do not show, unlike Realm's live results.
        this.candidates = new ArrayList<>(candidates);
    }

    private RealmQuery<E> filter(String field, Object value) {
        candidates.removeIf(object -> !Objects.equals(Store.get(object, field), value));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return filter(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return filter(field, value);
    }

    public E findFirst() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        results.addAll(candidates);
        return results;
    }
}
