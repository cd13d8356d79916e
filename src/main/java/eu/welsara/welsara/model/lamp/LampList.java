/*
 * A list of lamps that can report whether any lamp is reachable, and which lamp has the strongest
 * signal.
 */
package eu.welsara.welsara.model.lamp;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LampList extends ArrayList<AbstractLamp> {
    /**
     * combineLatest passes the latest values as Object[]; each one is a Boolean from isReachable.
     */
    private static Boolean anyTrue(Object[] objects) {
        for (Object o : objects) {
            if ((Boolean) o) {
                return true;
            }
        }
        return false;
    }

    /**
     * SYNCHRONIZING, ONLINE and DFU count as reachable.
     */
    private boolean isReachable(AbstractLamp.Status status) {
        return status != AbstractLamp.Status.STATUS_OFFLINE && status != AbstractLamp.Status.STATUS_NOT_REACHABLE;
    }

    public Observable<Boolean> observeOnline() {
        List<Observable<Boolean>> list = new ArrayList<>();
        for (AbstractLamp lamp : this) {
            list.add(lamp.getStatusSubject()
                .map(this::isReachable));
        }
        // Emits once every lamp has a status, which each BehaviorSubject supplies at once. An
        // empty list gives no value.
        return Observable.combineLatest(list, LampList::anyTrue);
    }

    // Lamp with the highest signal strength
    public AbstractLamp strongest() {
        // Starting at Integer.MIN_VALUE with a strict > means lamps with unknown RSSI are never
        // chosen, and ties keep the earlier lamp. An empty list, or one where every RSSI is
        // unknown, returns null.
        AbstractLamp best = null;
        int bestRssi = 0x80000000;
        for (AbstractLamp lamp : this) {
            if (lamp.getRssi() > bestRssi) {
                best = lamp;
                bestRssi = lamp.getRssi();
            }
        }
        return best;
    }
}
