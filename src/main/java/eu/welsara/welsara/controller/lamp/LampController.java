/*
 * Keeps the app's lamp lists and turns BLE scan results into lamp objects. Two BehaviorSubjects
 * publish the current stored and demo lamps, and every change mutates the held LampList and emits
 * it again. A scan started by startScanning feeds onDeviceFound, which skips hidden addresses and
 * sends DFU advertisements to updateLampFromScan and lamp-service ones to
 * handleProtocolScanResult. There a known lamp is reconnected, and an unknown one is written to
 * the lamps realm through RealmStorage and added to the list. Most methods that change the lists
 * or the scan subscription lock on this instance.
 */
package eu.welsara.welsara.controller.lamp;

import android.content.Context;

import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.MacAddress;
import eu.welsara.welsara.controller.ble.proxy.characteristics.LampUuids;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.LampFactory;
import eu.welsara.welsara.model.lamp.LampList;
import eu.welsara.welsara.model.lamp.demo.DemoLampFactory;
import eu.welsara.welsara.model.lamp.lightmodels.LrFLampModel;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.AppPreferences;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.Realm;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LampController {

    /**
     * Factories in lookup order; findProtocol and findProtocolByName return the first entry whose
     * id or name matches, and RealmStorage.readLamps walks this list to rebuild stored lamps.
     */
    public final List<LampFactory> protocols;

    /**
     * Shared singleton, also read by RealmStorage.readLamps when it creates lamp models.
     */
    public final RealmStorage storage;

    /**
     * Each subject holds one LampList that is mutated in place and emitted again with onNext, so
     * subscribers receive the same instance after every change, and a new subscriber gets the
     * latest list at once.
     */
    public final BehaviorSubject<LampList> storedLamps = BehaviorSubject.createDefault(new LampList());
    public final BehaviorSubject<LampList> demoLamps = BehaviorSubject.createDefault(new LampList());

    /**
     * Non-null only while a scan started by startScanning is active; stopScanning disposes it and
     * sets it back to null so scanning can be started again.
     */
    private Disposable scanSubscription;


    public LampController(Context context) {
        synchronized (this) {
            storage = RealmStorage.getInstance(context);

            protocols = Arrays.asList(
                    new LrFLampModel(),
                    new DemoLampFactory()
            );

            // Must run after storage and protocols are assigned, because loadLamps reads both
            // through this controller.
            initLamps();

            // connect lamps
            for (AbstractLamp lamp : storedLamps.getValue()) {
                // Requests a BLE connection for every lamp restored from the realm; demo lamps are
                // not included.
                BleScanner.connectionFor(lamp.getAddress());
            }
        }
    }


    /**
     * Matches on the advertised service UUID; a null result makes handleProtocolScanResult drop
     * the scan result.
     */
    private LampFactory findProtocol(UUID uuid) {
        for (LampFactory protocol: protocols) {
            if (protocol.getId().equals(uuid)) {
                return protocol;
            }
        }
        return null;
    }

    /**
     * Used with retryWhen: each upstream error becomes a timer, and when the timer fires the scan
     * is subscribed again, so scanning keeps retrying until it is disposed.
     */
    private static ObservableSource<Long> retryOnScanError(Observable<Throwable> errors) {
        return errors.flatMap(LampController::scanRetryDelay);
    }

    private static Observable<Long> scanRetryDelay(Throwable error) {
        // Default wait when the error suggests no retry time.
        long delay = 5000; // ms

        // retry time suggested by the scan error
        if (error instanceof BleScanException) {
            Date retryAfter = ((BleScanException) error).getRetryDateSuggestion();
            if (retryAfter != null) {
                Date now = new Date();
                // Example: a suggested retry time 12 s after now gives a delay of 12000 ms.
                delay = retryAfter.getTime() - now.getTime();
            }
        }

        AppUtils.logDebug("[BLE] Scanning error, retrying again in " + delay + "ms");
        return Observable.timer(delay, TimeUnit.MILLISECONDS);
    }

    private void updateLampFromScan(ScanResult scanResult) {
        synchronized (this) {
            // Address of the device advertising the DFU service; the lamp is looked up under
            // MacAddress.previousAddress of this value, not under the value itself.
            String dfuAddress = scanResult.getBleDevice().getMacAddress();

            AbstractLamp lamp = findLampByAddress(MacAddress.previousAddress(dfuAddress));

            if (lamp != null) {
                lamp.setRssi(scanResult.getRssi());
                lamp.connectDfu();
            }
        }
    }

    /**
     * Runs on an io scheduler thread, because startScanning observes on Schedulers.io().
     */
    private void onDeviceFound(BleScanner.ScanMatch scanMatch) {
        ScanResult scanResult = scanMatch.getScanResult();
        String address = scanResult.getBleDevice().getMacAddress();
        UUID protocolId = scanMatch.getServiceUuid();

        AppUtils.logVerbose("[BLE] Found device " + address + " " + protocolId);

        // Hidden addresses are checked before routing, so neither DFU nor lamp-service results
        // from them are acted on.
        if (AppPreferences.getHiddenLamps().contains(address)) {
            return; // ignore this lamp
        }

        if (protocolId.equals(LampUuids.DFU_SERVICE)) {
            updateLampFromScan(scanResult);
        } else {
            handleProtocolScanResult(protocolId, scanResult);
        }
    }

    private static void onScanStarted(Disposable d) {
        AppUtils.logDebug("[BLE] Start scanning");
    }

    /**
     * Runs inside the transaction opened by runRealmTask: reuses the Lamp record whose uuid equals
     * the address or creates one keyed by the address, wraps it with the factory, publishes it in
     * storedLamps and then connects it.
     */
    private void addLampFromScan(String address, LampFactory factory, ScanResult result, Realm realm) {
        Lamp proxy = realm.where(Lamp.class)
                .equalTo("uuid", address)
                .findFirst();

        if (proxy == null) {
            proxy = realm.createObject(Lamp.class, address);
        }

        AbstractLamp lamp = factory.create(proxy, storage);

        LampList list = storedLamps.getValue();
        list.add(lamp);
        storedLamps.onNext(list);

        lamp.setRssi(result.getRssi());
        lamp.connect();
    }

    /**
     * Deletes every Lamp record whose uuid equals the address exactly; Realm requires this to run
     * inside a write transaction, which removeLamp provides through runRealmTask.
     */
    private static void deleteStoredLamp(String address, Realm realm) {
        realm.where(Lamp.class)
                .equalTo("uuid", address)
                .findAll()
                .deleteAllFromRealm();
    }

    /**
     * Called with the lock on this held, and runRealmTask runs its transaction synchronously, so a
     * new lamp is in storedLamps before the lock is released.
     */
    private void handleProtocolScanResult(UUID protocolId, ScanResult scanResult) {
        synchronized (this) {
            LampFactory factory = findProtocol(protocolId);

            if (factory == null) {
                return;
            }

            String address = scanResult.getBleDevice().getMacAddress();
            // The result is ignored when BleScanner gives no connection for the address, before
            // any lamp is updated or created.
            if (BleScanner.connectionFor(address) == null) {
                return;
            }

            AbstractLamp lamp = findLampByAddress(address);
            if (lamp != null) {
                // not null, update the RSSI value!
                lamp.setRssi(scanResult.getRssi());
                lamp.connect();
            } else {
                // null --> create and store a new lamp
                storage.runRealmTask(realm -> this.addLampFromScan(address, factory, scanResult, realm));
            }
        }
    }

    /**
     * Inits the list of {@link AbstractLamp} by reading those from realm
     */
    private void initLamps() {
        synchronized (this) {
            storedLamps.onNext(storage.loadLamps(this));

            LampList demoLamps = new LampList();
            // Demo lamps live only in memory: createLamp wraps a Lamp that is not added to any
            // realm, so they are rebuilt on every start.
            demoLamps.add(createLamp("demo-lamp-1", "BEDROOM"));
            demoLamps.add(createLamp("demo-lamp-2", "KITCHEN"));
            this.demoLamps.onNext(demoLamps);
        }
    }

    private LampFactory findProtocolByName(String name) {
        for (LampFactory factory : protocols) {
            if (factory.getName().equals(name)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Searches for a scene in the scene catalog with the given label and id
     *
     * @param label of the protocol
     * @return {@link SceneState}
     */
    public SceneState findScene(String label, int id) {
        // Scenes come from the scene catalog realm, not the default scenes realm; the first scene
        // with a matching sceneId is returned.
        LampFactory factory = findProtocolByName(label);

        for (SceneState s : storage.loadSceneCatalog(factory)) {
            if (s.sceneId == id)
                return s;
        }
        return null; // scene not found
    }

    /**
     * Returns a stored lamp by address
     *
     * @param address of the lamp
     * @return {@link AbstractLamp} if exists or null if not
     */
    public AbstractLamp findLampByAddress(String address) {
        // Stored lamps are searched before demo lamps, both case-insensitively, so a stored lamp
        // wins when both share an address.
        for (AbstractLamp lamp : storedLamps.getValue()) {
            if (lamp.getAddress().equalsIgnoreCase(address))
                return lamp;
        }

        for (AbstractLamp lamp : demoLamps.getValue()) {
            if (lamp.getAddress().equalsIgnoreCase(address))
                return lamp;
        }

        return null;
    }

    /**
     * Always uses a new DemoLampFactory, whatever the address, on a Lamp record that is not added
     * to any realm.
     */
    public AbstractLamp createLamp(String address, String room) {
        Lamp lamp = new Lamp();
        lamp.setAddress(address);
        lamp.setRoom(room);
        return new DemoLampFactory().create(lamp, storage);
    }

    /**
     * Adds a demo lamp with the given address to the stored lamps, for this run only.
     */
    public void addLamp(String address, String room) {
        LampList list = storedLamps.getValue();
        list.add(createLamp(address, room));
        storedLamps.onNext(list);
    }

    /**
     * Starts scanning for lamps. This function is not blocking.
     */
    public void startScanning() {
        synchronized (this) {
            // Calling this while a scan is active does nothing.
            if (scanSubscription == null) {
                // Scans for both the lamp service and the DFU service; errors are retried after
                // scanRetryDelay, and any error that still reaches the subscriber is logged.
                scanSubscription = BleScanner
                        .scan(Arrays.asList(LampUuids.LAMP_SERVICE, LampUuids.DFU_SERVICE))
                        .doOnSubscribe(LampController::onScanStarted)
                        .observeOn(Schedulers.io())
                        .retryWhen(LampController::retryOnScanError)
                        .subscribe(this::onDeviceFound, AppUtils::logException);
            }
        }
    }

    /**
     * Stops scanning or connection attempts for lamps
     */
    public void stopScanning() {
        synchronized (this) {
            if (scanSubscription != null) {
                AppUtils.logDebug("[BLE] Stop scanning");
                scanSubscription.dispose();
                scanSubscription = null;
            }

            // disconnect lamps
            for (AbstractLamp lamp : storedLamps.getValue()) {
                // Stored lamps are disconnected even when no scan was running; demo lamps are left
                // as they are.
                lamp.disconnect();
            }
        }
    }


    /**
     * Removes a lamp from the application. The lamp gets removed from the database, the realm
     * and from the view
     *
     * @param address that belongs to the lamp
     */
    public synchronized void removeLamp(String address) {
        // The method-level lock is the same monitor as the synchronized(this) blocks, so removal
        // cannot interleave with scan handling.
        LampList list = storedLamps.getValue();

        AbstractLamp lamp = null;
        Iterator<AbstractLamp> iterator = list.iterator();
        while (iterator.hasNext()) {
            AbstractLamp next = iterator.next();
            // This match is case-sensitive, unlike findLampByAddress.
            if (next.getAddress().equals(address)) {
                lamp = next;
                break;
            }
        }

        // When no lamp matches, the list, the realm and all connections are left untouched;
        // otherwise the list is updated first, then the realm record is deleted, then the lamp is
        // disconnected.
        if (lamp != null) {
            list.remove(lamp);
            // set lamp list
            storedLamps.onNext(list);

            // remove in realm
            storage.runRealmTask(realm -> deleteStoredLamp(address, realm));

            // disconnect
            lamp.disconnect();
        }
    }


    /**
     * Returns the scene catalog for the given protocol (lamp type)
     */
    public AlarmList getSceneCatalog(String label) {
        // Resolves the factory by name and reads its scenes from the scene catalog realm;
        // getDynamicPreviews does the same against the dynamic previews realm.
        LampFactory factory = findProtocolByName(label);
        return storage.loadSceneCatalog(factory);
    }

    /**
     * clear the lamp storage in the realm
     */
    public void clearLamps() {
        synchronized (this) {
            // The realm delete runs as an asynchronous transaction while the empty list is
            // published at once; lamps in the old list are not disconnected here.
            storage.deleteAllLamps();
            storedLamps.onNext(new LampList());
        }
    }

    public AlarmList getDynamicPreviews(String label) {
        LampFactory factory = findProtocolByName(label);
        return storage.loadDynamicPreviews(factory);
    }
}
