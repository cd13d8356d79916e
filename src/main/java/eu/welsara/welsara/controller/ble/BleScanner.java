/*
 * Scans for BLE devices advertising one of a set of service UUIDs, and keeps one shared
 * DeviceConnection per device address. init must run before scan, scanWithWorkaround or
 * connectionFor, because all three use the static client that init sets. scan runs an unfiltered
 * balanced-mode scan and passes each result to matchDevices, which drops advertisements that list
 * none of the wanted services. scanWithWorkaround runs at most one short lamp-service scan per 30
 * seconds and keeps the last time in AppPreferences.
 */
package eu.welsara.welsara.controller.ble;

import android.content.Context;
import android.os.ParcelUuid;
import android.util.Pair;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import eu.welsara.welsara.controller.ble.proxy.characteristics.LampUuids;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleScanner {

    /**
     * Pairs a scan result with the first wanted service UUID found in its advertisement.
     */
    public static class ScanMatch extends Pair<ScanResult, UUID> {
        public ScanMatch(ScanResult first, UUID second) {
            super(first, second);
        }

        public ScanResult getScanResult() {
            return first;
        }

        public UUID getServiceUuid() {
            return second;
        }
    }

    /**
     * Guarded by its own monitor in connectionFor, and this class only ever adds to it.
     */
    private static final DeviceConnectionList connections = new DeviceConnectionList();

    /**
     * Looks addresses up by exact string equality, so the same address in different letter case
     * gets a separate connection. A miss is created and stored inside the same lock, so two
     * threads asking for one address share one instance.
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

    private static RxBleClient client;

    /**
     * Example: if the last wakeup was 10 000 ms ago, it completes at once without scanning. If it
     * was 45 000 ms ago, it scans for up to one second, and if no lamp matches in that second,
     * firstOrError ends with an error instead of completing.
     */
    public static Completable scanWithWorkaround() {
        long lastScanTime = AppPreferences.getBleWakeupTime();
        long now = System.currentTimeMillis();

        if (now - lastScanTime < 30000) {
            AppUtils.logDebug("[BLE] No workaround, only scanning once every 30 seconds");
            return Completable.complete();
        } else {
            AppUtils.logDebug("[BLE] Short scanning workaround before trying again");
            // The time is recorded before the scan starts, so a failed scan still counts toward
            // the 30 second gap.
            AppPreferences.recordBleWakeup();
            return scan(Collections.singletonList(LampUuids.LAMP_SERVICE))
                    .take(1_000L, TimeUnit.MILLISECONDS)
                    .firstOrError()
                    .ignoreElement();
        }

    }

    public static Observable<ScanMatch> scan(List<UUID> services) {
        List<ParcelUuid> parcels = new ArrayList<>();
        for (UUID svc : services) parcels.add(new ParcelUuid(svc));
        // The filter carries no service UUIDs, so matching happens per result in matchDevices.
        ScanFilter filter = new ScanFilter.Builder()
                .build();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();
        return client.scanBleDevices(settings, filter)
                .flatMap(result -> BleScanner.matchDevices(parcels, result));
    }

    private static ObservableSource<ScanMatch> matchDevices(List<ParcelUuid> haystack, ScanResult scanResult) {
        List<ParcelUuid> uuids = scanResult.getScanRecord().getServiceUuids();
        if (uuids == null) return Observable.empty();

        // retainAll changes the list object returned by getServiceUuids. When several wanted
        // services are present, the first one in advertisement order is reported.
        uuids.retainAll(haystack); // intersection
        if (uuids.isEmpty()) return Observable.empty();
        return Observable.just(new ScanMatch(scanResult, uuids.get(0).getUuid()));
    }

    public static void init(Context applicationContext) {
        client = RxBleClient.create(applicationContext);
    }
}
