/*
 * Stand-in for the Nordic DFU library's DfuServiceListenerHelper (its support-library release is
 * not served): keeps the registered progress listeners, which DfuBaseService reports to.
 */
package no.nordicsemi.android.dfu;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DfuServiceListenerHelper {
    static final List<DfuProgressListener> listeners = new CopyOnWriteArrayList<>();

    private DfuServiceListenerHelper() {
    }

    public static void registerProgressListener(Context context, DfuProgressListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void unregisterProgressListener(Context context, DfuProgressListener listener) {
        listeners.remove(listener);
    }
}
