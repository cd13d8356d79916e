/*
 * Stand-in for Realm Java's io.realm.RealmList: a list field of a stored object. Objects added to
 * it are stored with their owner when the transaction commits.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
