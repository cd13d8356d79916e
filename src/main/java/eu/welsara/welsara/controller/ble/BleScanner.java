package eu.welsara.welsara.controller.ble;

import android.content.Context;
import android.os.ParcelUuid;
import android.util.Pair;

import com.d.a.ad;

import eu.welsara.welsara.controller.ble.proxy.characteristics.LampUuids;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;

import io.b.d.g;
import io.b.l_2;
import io.b.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleScanner {

    public static class ScanMatch extends Pair<com.d.a.c.e, UUID> {
        public ScanMatch(com.d.a.c.e first, UUID second) {
            super(first, second);
        }

        public com.d.a.c.e getScanResult() {
            return first;
        }

        public UUID getUuid2() {
            return second;
        }
    }

    private static final DeviceConnectionList connections = new DeviceConnectionList();

    /**
     * Returns the cached connection for this exact address string and creates it only once.
     * Matching is case-sensitive, so "aa:..." and "AA:..." get separate entries. init must have
     * run first. Entries are never removed here.
     */
    public static DeviceConnection connectionFor(String address) {
        synchronized (connections) {
            for (DeviceConnection con : connections) {
                if (con.getAddress().equals(address)) return con;
            }
            DeviceConnection newCon = new DeviceConnection(client, address);
            connections.add(newCon);
            return newCon;
        }
    }

    private static ad client;

    public static io.b.b_2 scanWithWorkaround() {
        // Allows one scan per 30 000 ms, timed from a persisted value. With last 100 000 and now
        // 125 000 the scan is skipped; with now 131 000 it runs. If the clock moves backwards, the
        // difference stays below 30 000 and scans are skipped until the clock catches up.
        long last_scan_time = AppPreferences.getBleWakeupTime();
        long now = System.currentTimeMillis();

        if (now - last_scan_time < 30000) {
            AppUtils.logDebug("[BLE] No workaround, only scanning once every 30 seconds");
            return io.b.b_2.a();
        } else {
            AppUtils.logDebug("[BLE] Short scanning workaround before trying again");
            // The time is recorded before the scan starts, so a scan that fails still blocks the
            // next one for 30 seconds.
            AppPreferences.recordBleWakeup();
            return scan(Collections.singletonList(LampUuids.LAMP_SERVICE))
                    .d(1_000L, TimeUnit.MILLISECONDS)
                    .j()
                    .b();
        }

    }

    /**
     * An empty service list never matches, so nothing is emitted.
     */
    public static l_2<ScanMatch> scan(List<UUID> services) {
        List<ParcelUuid> parcels = new ArrayList<>();
        for (UUID svc : services) parcels.add(new ParcelUuid(svc));
        com.d.a.c.c_2 settings = new com.d.a.c.c_2.a_2()
                .a();
        com.d.a.c.f filter = new com.d.a.c.f.a_2()
                .a(1)
                .a();
        return client.a(filter, settings)
                .b((g<com.d.a.c.e, o<? extends ScanMatch>>) result -> BleScanner.matchDevices(parcels, result));
    }

    /**
     * Emits nothing for a result with no advertised service UUIDs or none in the list. With
     * several matches, the first in advertised order is reported.
     */
    private static o matchDevices(List haystack, com.d.a.c.e scanResult) {
        List<ParcelUuid> uuids = scanResult.c().a();
        if (uuids == null) return l_2.e();

        uuids.retainAll(haystack); // intersection
        if (uuids.isEmpty()) return l_2.e();
        return l_2.b(new ScanMatch(scanResult, uuids.get(0).getUuid()));
    }

    public static void init(Context applicationContext) {
        client = ad.a(applicationContext);
    }
}
