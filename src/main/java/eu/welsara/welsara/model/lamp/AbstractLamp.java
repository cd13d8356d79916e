/*
 * Base model for a lamp. It keeps the lamp's state in BehaviorSubjects so observers see changes,
 * loads that state from a stored Lamp record when constructed, and writes changes back through
 * RealmStorage transactions. A BLE connection runs connect, then onConnected, then startSync; the
 * sync sets status to SYNCHRONIZING and ends in ONLINE or NOT_REACHABLE. A separate DFU path uses
 * the paired connection. Every Rx subscription goes into one lazily created CompositeDisposable,
 * so disconnect tears them all down together. Several device operations here (refresh, verify,
 * applyRemoteState and others) only return Single.just(true).
 */
package eu.welsara.welsara.model.lamp;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.dfu.FirmwareInfo;
import eu.welsara.welsara.controller.dfu.FirmwareService;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.Preset;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.controller.silentpush.SilentPushManager;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.cache.StateCache;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.model.source.Timeline;
import eu.welsara.welsara.model.support.SupportPayload;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.RealmList;
import io.realm.Realm;

import java.util.Date;
import java.util.Locale;

public abstract class AbstractLamp {
    /**
     * Integer.MIN_VALUE, used as the marker for no signal reading. Both disconnect handlers reset
     * rssi to it, and LampList.strongest never picks a lamp that holds it.
     */
    private final int unknownRssi = 0x80000000;
    protected int mode = 0;
    protected String address;
    /**
     * Starts OFFLINE. setStatus is the only writer in this class, and LampList watches this
     * subject to tell whether any lamp is reachable.
     */
    protected BehaviorSubject<Status> status = BehaviorSubject.createDefault(Status.STATUS_OFFLINE);
    protected String label = "";
    protected String firmwareVersion = "";
    protected String hardwareRevision = "";
    protected String macAddress = "";
    protected int firmwareInstance = 0;
    protected BehaviorSubject<Settings> settings = BehaviorSubject.createDefault(new Settings());
    protected BehaviorSubject<Integer> selectedSceneId = BehaviorSubject.createDefault(0);
    protected BehaviorSubject<Integer> brightness = BehaviorSubject.createDefault(0);
    protected BehaviorSubject<AlarmList> scenes = BehaviorSubject.createDefault(new AlarmList());
    /**
     * Holds an empty ValueHolder while no newer firmware is known. loadFromRealm fills it from
     * storage and setFirmwareInfo fills it from the firmware service.
     */
    private BehaviorSubject<ValueHolder<FirmwareInfo>> firmwareInfo = BehaviorSubject.createDefault(new ValueHolder<>(null));
    private int rssi = unknownRssi;
    /**
     * Created by the first addSubscription and set back to null by disconnect, so the lamp can be
     * connected again afterwards.
     */
    private CompositeDisposable subscriptions;
    private int connectTimeout = 23;
    /**
     * Non-null while a normal BLE connection is held; connect() returns early while it is set.
     */
    private Disposable connectSubscription;
    private Disposable dfuSubscription;
    private LampFactory descriptor;
    /**
     * The epoch start means never checked, so the next checkFirmwareUpdate runs at once.
     */
    private Date lastFirmwareCheck = new Date(0);
    private RealmStorage storage;
    private int ledMode = 1;
    private int ledSpeed = 0;

    public AbstractLamp(Lamp device, LampFactory descriptor, RealmStorage storage) {
        this.descriptor = descriptor;
        this.storage = storage;
        // descriptor must be assigned before this call, because loadFromRealm calls
        // descriptor.getSchedule() to rebuild each scene.
        loadFromRealm(device);
    }

    public Single<Boolean> setOption(
            int id,
            Timeline track) {
        return Single.just(true);
    }

    /**
     * Changes the current Settings object in place; saveSettings then republishes it and stores
     * it.
     */
    public Single<Boolean> setAlarm(int i, Alarm alarm) {
        Settings settings = getSettings().getValue();
        settings.alarms.set(i, alarm);
        return saveSettings(settings);
    }

    /**
     * Only one normal connection is held at a time. If no DeviceConnection is known for the
     * address, nothing happens and no error is raised.
     */
    public void connect() {
        synchronized (this) {
            if (connectSubscription != null) {
                return;
            }

            DeviceConnection connection = BleScanner.connectionFor(address);
            if (connection == null) {
                return;
            }

            AppUtils.logDebug("[BLE] " + address + " Connecting");
            long startTime = System.currentTimeMillis();
            // doFinally runs onDisconnected when the connection completes, fails or is disposed.
            // That sets status OFFLINE and clears connectSubscription so connect() can run again.
            // Connection errors are only logged.
            connectSubscription = connection.getConnection()
                .doFinally(this::onDisconnected)
                .subscribe(bleConnection -> {
                    onConnected(startTime, bleConnection);
                }, AppUtils::logException);
            // Tracked in subscriptions so that disconnect() disposes it.
            addSubscription(connectSubscription);
        }
    }

    private void onConnected(long startTime, RxBleConnection connection) {
        AppUtils.logDebug("[BLE] " + address + " Connected");
        startSync();
        long duration = System.currentTimeMillis() - startTime;
        // Milliseconds times 0.001 gives seconds, so 2350 ms is logged as 2.350000.
        AppUtils.logDebug(String.format(Locale.US, "%s Connection time: %f seconds", address, duration * 0.001));
    }

    /**
     * Status stays SYNCHRONIZING until the chain ends. pushState stores the whole lamp,
     * awaitSyncTarget may also store its identity, and a failure is resubscribed up to three more
     * times before onSyncError runs.
     */
    private void startSync() {
        synchronized (this) {
            setStatus(Status.STATUS_SYNCHRONIZING);
            AppUtils.logDebug(String.format(Locale.US, "[BLE] %s Lamp sync start", address));
            long startTime = System.currentTimeMillis();
            addSubscription(
                pushState()
                    .flatMap(this::awaitSyncTarget)
                    .retry(3L)
                    .subscribe(done -> {
                        onSyncCompleted(startTime, done);
                    }, error -> {
                        onSyncError(error);
                    })
            );
        }
    }

    /**
     * A lamp without a label also gets its identity fields (label, firmware version, hardware
     * revision, MAC) written.
     */
    private Single<Boolean> awaitSyncTarget(Boolean done) {
        if (getLabel().isEmpty()) {
            return pushFirmwareState();
        }
        return Single.just(done);
    }

    private void onSyncCompleted(long startTime, Boolean done) {
        AppUtils.logDebug(String.format(Locale.US, "[BLE] %s Lamp sync completed (%f sec)", address, (System.currentTimeMillis() - startTime) * 0.001f));
        setStatus(Status.STATUS_ONLINE);
    }

    /**
     * Marks the lamp NOT_REACHABLE and reports its firmware instance and version together with the
     * failure event.
     */
    private void onSyncError(Throwable error) {
        setStatus(Status.STATUS_NOT_REACHABLE);
        Analytics.logEvent(
            "SyncFailed",
            new Analytics.EventParam("firmwareInstance", getFirmwareInstance()),
            new Analytics.EventParam("firmwareVersion", getFirmwareVersion())
        );
        AppUtils.logException(error);
    }

    /**
     * Stores every field through pushAll, then emits true.
     */
    public Single<Boolean> pushState() {
        updateStoredLamp(this::pushAll);
        return Single.just(true);
    }

    /**
     * Stores only label, firmware version, hardware revision and MAC. checkFirmwareUpdate runs it
     * before asking the firmware service.
     */
    public Single<Boolean> pushFirmwareState() {
        updateStoredLamp(this::pushIdentity);
        return Single.just(true);
    }

    public Single<Boolean> refresh() {
        return Single.just(true);
    }

    public Single<Boolean> verify() {
        return Single.just(true);
    }

    /**
     * Runs from doFinally for any end of the normal connection, including the dispose in
     * disconnect(). Resetting RSSI keeps a dropped lamp from being chosen by LampList.strongest.
     */
    private void onDisconnected() {
        synchronized (this) {
            AppUtils.logDebug("[BLE] " + address + " Disconnected");
            setStatus(Status.STATUS_OFFLINE);
            setRssi(unknownRssi);
            connectSubscription = null;
        }
    }

    /**
     * dfuSubscription acts as the guard for the DFU connection, which uses the paired
     * connection instead of the normal one.
     */
    public void connectDfu() {
        synchronized (this) {
            if (dfuSubscription != null) {
                return;
            }

            DeviceConnection connection = BleScanner.connectionFor(address);
            if (connection == null) {
                return;
            }

            // Same pattern as connect(): errors are logged, and onDfuDisconnected runs on any end
            // of the paired connection.
            dfuSubscription = connection.getPairedConnection()
                .doFinally(this::onDfuDisconnected)
                .subscribe(bleConnection -> {
                    handleDfuConnect(bleConnection);
                }, AppUtils::logException);
            addSubscription(dfuSubscription);
        }
    }

    /**
     * The connection object is not used here; reaching the device only switches status to DFU.
     */
    private void handleDfuConnect(RxBleConnection connection) {
        enterDfuState();
    }

    private void enterDfuState() {
        synchronized (this) {
            setStatus(Status.STATUS_DFU);
        }
    }

    /**
     * Clearing dfuSubscription lets connectDfu() run again.
     */
    private void onDfuDisconnected() {
        synchronized (this) {
            setStatus(Status.STATUS_OFFLINE);
            setRssi(unknownRssi);
            dfuSubscription = null;
        }
    }

    /**
     * ONLINE also starts a silent-push update of this lamp on the io scheduler. It is tracked in
     * subscriptions so disconnect() cancels it, and its errors are only logged. The new status is
     * published afterwards in every case.
     */
    protected void setStatus(Status newStatus) {
        if (newStatus == Status.STATUS_ONLINE) {
            addSubscription(
                SilentPushManager.updateLamp(this)
                    .subscribeOn(Schedulers.io())
                    .subscribe(AbstractLamp::noop, AppUtils::logException)

            );
        }
        status.onNext(newStatus);
    }

    /**
     * Completion handler for the silent-push update; success needs no action.
     */
    private static void noop() {

    }

    /**
     * Synchronized so that two threads cannot each create a CompositeDisposable and lose
     * subscriptions.
     */
    protected void addSubscription(Disposable subscription) {
        synchronized (this) {
            if (subscriptions == null) {
                subscriptions = new CompositeDisposable();
            }
            subscriptions.add(subscription);
        }
    }

    /**
     * Disposing the composite also ends both connections, which runs their doFinally handlers and
     * sets status OFFLINE. The guard fields are cleared here too, so connect() and connectDfu()
     * work afterwards.
     */
    public void disconnect() {
        synchronized (this) {
            if (subscriptions != null) {
                subscriptions.dispose();
                subscriptions = null;
            }
            connectSubscription = null;
            dfuSubscription = null;
        }
    }

    public int getMode() {
        return mode;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    protected void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

    public BehaviorSubject<Status> getStatusSubject() {
        return status;
    }

    /**
     * Only ONLINE counts here; SYNCHRONIZING and DFU do not, unlike LampList's reachability check.
     */
    public boolean isOnline() {
        return status.getValue() == Status.STATUS_ONLINE;
    }

    public boolean isPaired() {
        return false;
    }

    public boolean isDemo() {
        return false;
    }

    /**
     * Returns a fresh Limits on each call, so changing the returned object does not affect later
     * calls.
     */
    public Limits getLimits() {
        return new Limits();
    }

    public static class Limits {
        // the lamp's settings hold 15 bytes of name
        public int maxLampNameLength = 15;
        public int maxAliasLength = 15;
        public int maxAlarms = 4;
    }

    public Single<Integer> readIntegrationStatus() {
        return Single.just(-1);
    }

    public Single<Boolean> validateAlarm(SceneState alarm) {
        return Single.just(true);
    }

    /**
     * Removes the first alarm equal to the given one. If none matches, the settings are still
     * republished and stored.
     */
    public Single<Boolean> removeAlarm(Alarm alarm) {
        Settings settings = getSettings().getValue();
        settings.alarms.remove(alarm);
        return saveSettings(settings);
    }

    /**
     * Publishes before storing, so observers see the new settings at once. pushSettings writes the
     * lamp name plus the current LED mode and speed fields.
     */
    public Single<Boolean> saveSettings(Settings settings) {
        this.settings.onNext(settings);
        updateStoredLamp((realm, obj) -> pushSettings(settings, realm, obj));
        return Single.just(true);
    }

    /**
     * With maxAlarms at 4, when four alarms already exist a fifth is refused with false and
     * nothing is saved.
     */
    public Single<Boolean> addAlarmToSettings(Alarm newAlarm) {
        Settings settings = getSettings().getValue();
        if (settings.alarms.size() < getLimits().maxAlarms) {
            settings.alarms.add(newAlarm);
            return saveSettings(settings);
        }
        return Single.just(false);
    }

    /**
     * The list is re-sorted after adding, and the new scene becomes the selected one. The whole
     * lamp is then written, including every preset.
     */
    public Single<Boolean> addScene(SceneState newScene) {
        AlarmList scenes = this.scenes.getValue();
        scenes.add(newScene);
        scenes.sortScenes();
        this.scenes.onNext(scenes);
        this.selectedSceneId.onNext(newScene.sceneId);
        updateStoredLamp(this::pushAll);
        return Single.just(true);
    }

    /**
     * touchLastUpdated runs even when no scene has this id. In that case the list is left
     * unchanged but is still re-sorted, republished and stored.
     */
    public Single<Boolean> updateScene(SceneState scene) {
        AlarmList scenes = this.scenes.getValue();
        scene.touchLastUpdated();
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).sceneId == scene.sceneId) {
                scenes.set(i, scene);
                break;
            }
        }
        // The replaced scene may have a different priority, so the order is restored here.
        scenes.sortScenes();
        this.scenes.onNext(scenes);
        updateStoredLamp(this::pushAll);
        return Single.just(true);
    }

    /**
     * Returns the first match in list order (priority, then id), or null when none matches.
     */
    public SceneState findSceneByGroupId(int groupId) {
        for (SceneState scene : scenes.getValue()) {
            if (scene.groupId == groupId) {
                return scene;
            }
        }
        return null;
    }

    public SceneState findSceneById(int sceneId) {
        for (SceneState scene : scenes.getValue()) {
            if (scene.sceneId == sceneId) {
                return scene;
            }
        }
        return null;
    }

    /**
     * After removal, the selection moves to the scene now at the same position, or to the previous
     * one when the last was removed. For ids [3,5,8], removing 8 (i=2) leaves size 2, index 1, and
     * selects 5. If the id is absent, newSceneId stays 0.
     */
    public Single<Boolean> removeSceneById(int sceneId) {
        AlarmList scenes = this.scenes.getValue();
        int newSceneId = 0;
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).sceneId == sceneId) {
                scenes.remove(i);
                int index = (i >= scenes.size()) ? i-1 : i;
                // Removing the last scene leaves none to select.
                if (index >= 0) newSceneId = scenes.get(index).sceneId;
                break;
            }
        }
        this.scenes.onNext(scenes);

        // Reselects only when the selection changes. selectScene ignores an id with no matching
        // scene, so after the last scene is removed the old id stays published.
        if (this.selectedSceneId.getValue() != newSceneId) {
            selectScene(newSceneId);
        }
        updateStoredLamp(this::pushAll);
        return Single.just(true);
    }

    /**
     * Falls back to the first scene when the stored id matches none. Returns null only for an
     * empty list.
     */
    public SceneState getSelectedScene() {
        AlarmList scenes = this.scenes.getValue();
        int selectedId = this.selectedSceneId.getValue();
        for (SceneState scene : scenes) {
            if (scene.sceneId == selectedId) {
                return scene;
            }
        }
        if (scenes.size() > 0) {
            return scenes.get(0);
        }
        return null;
    }

    /**
     * An unknown id changes nothing and still emits true. A known id is published, and only that
     * field is stored.
     */
    public Single<Boolean> selectScene(int sceneId) {
        SceneState scene = findSceneById(sceneId);
        if (scene != null) {
            selectedSceneId.onNext(sceneId);
            updateStoredLamp((realm, obj) -> pushSelectedSceneId(sceneId, realm, obj));
        }
        return Single.just(true);
    }

    /**
     * Only published to observers; brightness is not written to storage.
     */
    public Single<Boolean> setBrightness(int level) {
        brightness.onNext(level);
        return Single.just(true);
    }

    /**
     * Shows a scene on the lamp without storing it. The base lamp has nothing to show it on.
     */
    public Single<Boolean> applyRemoteState(SceneState scene) {
        return Single.just(true);
    }

    /**
     * Stores a scene: it replaces the scene with its id, or is added when there is none.
     */
    public Single<Boolean> storeState(SceneState scene) {
        return findSceneById(scene.sceneId) != null ? updateScene(scene) : addScene(scene);
    }

    /**
     * Stores a scene shown with applyRemoteState as a new scene, under the next free id.
     */
    public Single<Boolean> commitState(SceneState scene) {
        // The next id is one past the highest known id, and at least 1. For ids [3,5,8] it is 9;
        // with no scenes it is 1.
        int sceneId = 1;
        for (SceneState known : scenes.getValue()) {
            sceneId = Math.max(sceneId, known.sceneId + 1);
        }
        // Stores a copy, so the scene object that was passed in keeps its own id.
        SceneState stored = scene.copy();
        stored.sceneId = sceneId;
        return addScene(stored);
    }

    /**
     * Resets the lamp to its factory settings and scenes. The base lamp has nothing to reset.
     */
    public Single<Boolean> cancelSync() {
        return Single.just(true);
    }

    public StateCache createController(SceneState scene, boolean manualMode) {
        return new StateCache(this, scene, manualMode);
    }

    public Single<SupportPayload> getSupportPayload() {
        return Single.just(new SupportPayload());
    }

    public Completable prepareDevice(int raw) {
        return Completable.complete();
    }

    // Looks for new firmware at most once a day
    protected Completable checkFirmwareUpdate() {
        // 24*3600*1000 is 86,400,000 ms. lastFirmwareCheck advances only in setFirmwareInfo, so
        // after a failed fetch the next call may try again.
        long diff = System.currentTimeMillis() - lastFirmwareCheck.getTime();
        if (diff < 24 * 3600 * 1000) {
            return Completable.complete();
        }
        return pushFirmwareState()
            .flatMap(this::fetchLatestFirmware)
            .flatMapCompletable(this::setFirmwareInfo);
    }

    /**
     * The Boolean from pushFirmwareState only sequences this call; the service receives the lamp
     * itself.
     */
    private Single<ValueHolder<FirmwareInfo>> fetchLatestFirmware(Boolean done) {
        return new FirmwareService().fetchLatest(this);
    }

    private CompletableSource setFirmwareInfo(ValueHolder<FirmwareInfo> result) {
        // The check time is set before storing, so pushFirmwareInfo writes the new time.
        lastFirmwareCheck = new Date();

        firmwareInfo.onNext(result);
        updateStoredLamp((realm, obj) -> pushFirmwareInfo(result, realm, obj));
        return Completable.complete();
    }

    public int getLedMode() {
        return ledMode;
    }

    public int getLedSpeed() {
        return ledSpeed;
    }

    /**
     * Kept in a field and stored. saveSettings and pushAll also write this field, so the stored
     * value follows it.
     */
    public Single<Boolean> setLedMode(int mode) {
        ledMode = mode;
        updateStoredLamp((realm, obj) -> pushLedMode(mode, realm, obj));
        return Single.just(true);
    }


    public Single<Boolean> setLedSpeed(int speed) {
        ledSpeed = speed;
        updateStoredLamp((realm, obj) -> pushLedSpeed(speed, realm, obj));
        return Single.just(true);
    }

    /**
     * Setting the check time back to the epoch makes the next checkFirmwareUpdate query the
     * service.
     */
    public void resetFirmwareInfo() {
        lastFirmwareCheck = new Date(0);
        firmwareInfo.onNext(new ValueHolder<>(null));
        updateStoredLamp(this::pushClearFirmware);
    }

    public LampFactory getDescriptor() {
        return descriptor;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getFirmwareInstance() {
        return firmwareInstance;
    }

    public BehaviorSubject<ValueHolder<FirmwareInfo>> getFirmwareInfo() {
        return firmwareInfo;
    }

    public BehaviorSubject<Settings> getSettings() {
        return settings;
    }

    public BehaviorSubject<Integer> getSelectedSceneId() {
        return selectedSceneId;
    }

    public BehaviorSubject<Integer> getBrightness() {
        return brightness;
    }

    public BehaviorSubject<AlarmList> getScenes() {
        return scenes;
    }

    public enum Status {
        STATUS_OFFLINE, STATUS_SYNCHRONIZING, STATUS_ONLINE, STATUS_DFU, STATUS_NOT_REACHABLE
    }

    /**
     * settings, scenes and selectedSceneId get new holders here, replacing the ones built at
     * declaration. A null preset list yields an empty AlarmList.
     */
    private void loadFromRealm(Lamp device) {
        address = device.getAddress();
        mode = device.getMode();

        Settings settings = new Settings();
        settings.lampName = device.getLampName();
        this.settings = BehaviorSubject.createDefault(settings);

        AlarmList scenes = new AlarmList();
        if (device.getPresets() != null) {
            // Scenes are taken in stored order and are not re-sorted here.
            for (Preset preset : (RealmList<Preset>) device.getPresets()) {
                scenes.add(new SceneState(preset, descriptor.getSchedule()));
            }
        }
        this.scenes = BehaviorSubject.createDefault(scenes);

        this.selectedSceneId = BehaviorSubject.createDefault(device.getSelectedSceneId());
        this.firmwareVersion = device.getFirmwareVersion();
        this.label = device.getLabel();
        this.hardwareRevision = device.getHardwareRevision();
        this.macAddress = device.getMacAddress();
        this.firmwareInstance = device.getFirmwareInstance();
        this.lastFirmwareCheck = device.getLastFirmwareCheck();

        // Available firmware is restored only when both version and file are stored; otherwise
        // firmwareInfo keeps its empty holder.
        if (device.getAvailableFirmwareVersion() != null && device.getAvailableFirmwareFile() != null) {
            FirmwareInfo fw = new FirmwareInfo();
            fw.version = device.getAvailableFirmwareVersion();
            fw.file = device.getAvailableFirmwareFile();
            firmwareInfo.onNext(new ValueHolder<>(fw));
        }
        ledMode = device.getLedMode();
        ledSpeed = device.getLedSpeed();
    }

    /**
     * Every write to storage goes through here, with a transaction that receives the Realm and
     * this lamp's stored record.
     */
    protected void updateStoredLamp(RealmStorage.LampRealmTransaction transaction) {
        storage.executeOnLamp(this, transaction);
    }

    private void pushAll(Realm realm, Lamp obj) {
        obj.setMode(mode);
        obj.setLampName(this.settings.getValue().lampName);
        obj.setLampType(descriptor.getName());
        obj.setSelectedSceneId(selectedSceneId.getValue());
        // A fresh list is made each time, so scenes removed in memory also disappear from storage.
        obj.setPresets(new RealmList<>());
        for (SceneState scene : scenes.getValue()) {
            Preset realmScene = new Preset();
            scene.writeToRecord(realm, realmScene);
            obj.getPresets().add(realmScene);
        }
        obj.setLabel(label);
        obj.setFirmwareVersion(firmwareVersion);
        obj.setMacAddress(macAddress);
        obj.setHardwareRevision(hardwareRevision);
        obj.setFirmwareInstance(firmwareInstance);
        obj.setLastFirmwareCheck(lastFirmwareCheck);

        ValueHolder<FirmwareInfo> firmwareWrapper = firmwareInfo.getValue();
        // An empty holder leaves the stored firmware fields as they were.
        if (!firmwareWrapper.isEmpty()) {
            FirmwareInfo firmware = firmwareWrapper.get();
            obj.setAvailableFirmwareVersion(firmware.version);
            obj.setAvailableFirmwareFile(firmware.file);
        }
        obj.setLedMode(ledMode);
        obj.setLedSpeed(ledSpeed);
    }

    private static void pushSelectedSceneId(int value, Realm realm, Lamp obj) {
        obj.setSelectedSceneId(value);
    }

    /**
     * The firmware instance is not written here; only pushAll stores it.
     */
    private void pushIdentity(Realm realm, Lamp obj) {
        obj.setLabel(label);
        obj.setFirmwareVersion(firmwareVersion);
        obj.setHardwareRevision(hardwareRevision);
        obj.setMacAddress(macAddress);
    }

    private void pushSettings(Settings settings, Realm realm, Lamp obj) {
        obj.setLampName(settings.lampName);
        obj.setLedMode(ledMode);
        obj.setLedSpeed(ledSpeed);
    }

    private void pushFirmwareInfo(ValueHolder<FirmwareInfo> result, Realm realm, Lamp obj) {
        // The check time is written for both outcomes, and an empty result clears the stored
        // available version.
        obj.setLastFirmwareCheck(lastFirmwareCheck);
        if (result.isEmpty()) {
            obj.setAvailableFirmwareVersion(null);
        } else {
            FirmwareInfo fw = result.get();
            obj.setAvailableFirmwareVersion(fw.version);
            obj.setAvailableFirmwareFile(fw.file);
        }
    }

    private void pushClearFirmware(Realm realm, Lamp obj) {
        obj.setLastFirmwareCheck(lastFirmwareCheck);
        obj.setAvailableFirmwareVersion(null);
    }

    private static void pushLedMode(int mode, Realm realm, Lamp obj) {
        obj.setLedMode(mode);
    }

    private static void pushLedSpeed(int speed, Realm realm, Lamp obj) {
        obj.setLedSpeed(speed);
    }

}
