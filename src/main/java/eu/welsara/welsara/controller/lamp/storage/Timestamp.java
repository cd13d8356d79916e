/*
 * Realm-stored wrapper around one Date. Because the field is private, it is read and written only
 * through realmGet$timestamp and realmSet$timestamp, and it starts null.
 */
package eu.welsara.welsara.controller.lamp.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Timestamp extends RealmObject {
    private Date timestamp;

    public Timestamp(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Date realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
