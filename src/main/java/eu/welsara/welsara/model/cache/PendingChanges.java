package eu.welsara.welsara.model.cache;

import java.util.HashMap;

public class PendingChanges extends HashMap<Integer, PendingChange> {
    /** Whether changes are animated. */
    public boolean animated = false;

    /**
     * Returns the channel of the first change.
     * @return 1 if the first change is a color change, else 0.
     */
    public int dominantKind() {
        // HashMap keeps no order, so "first" is whichever entry iteration yields; an empty map
        // gives 0.
        return !isEmpty() && entrySet().iterator().next().getValue() instanceof ColorChange ?
                1 : 0;
    }
}
