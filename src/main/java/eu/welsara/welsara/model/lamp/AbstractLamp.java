package eu.welsara.welsara.model.lamp;

import com.d.a.ag;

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

import io.b.d.f;
import io.b.d.g;
import io.b.d_2;
import io.b.s;
import io.b.w;
import io.realm.aa;
import io.realm.v;

import java.util.Date;
import java.util.Locale;

public abstract class AbstractLamp {
    /**
     * 0x80000000 is Integer.MIN_VALUE (-2147483648) and marks the RSSI as unknown. Any real
     * reading compares greater, so LampList.strongest() never picks a lamp holding this value.
     */
    private final int unsetValue = 0x80000000;
    protected int mode = 0;
    protected String address;
    protected io.b.k.a_2<Status> status = io.b.k.a_2.d(Status.STATUS_OFFLINE);
    protected String label = "";
    protected String firmwareVersion = "";
    protected String serialNumber = "";
    protected String macAddress = "";
    protected int firmwareInstance = 0;
    protected io.b.k.a_2<Settings> settings = io.b.k.a_2.d(new Settings());
    protected io.b.k.a_2<Integer> selectedAlarmId = io.b.k.a_2.d(0);
    protected io.b.k.a_2<Integer> brightness = io.b.k.a_2.d(0);
    protected io.b.k.a_2<AlarmList> alarms = io.b.k.a_2.d(new AlarmList());
    private io.b.k.a_2<ValueHolder<FirmwareInfo>> firmwareInfo = io.b.k.a_2.d(new ValueHolder<>(null));
    private int rssi = unsetValue;
    private io.b.b.b_2 subscriptions;
    private int connectTimeout = 23;
    private io.b.b.c_2 connectSubscription;
    private io.b.b.c_2 disconnectSubscription;
    private LampFactory descriptor;
    /**
     * The epoch start makes the first checkFirmwareUpdate() call see a gap of more than a day.
     */
    private Date lastFirmwareCheck = new Date(0);
    private RealmStorage syncHandler;
    private int ledMode = 1;
    private int ledSpeed = 0;

    /**
     * descriptor must be assigned before loadFromRealm(), which calls descriptor.getSchedule() for
     * every stored preset.
     */
    public AbstractLamp(Lamp device, LampFactory descriptor, RealmStorage syncHandler) {
        this.descriptor = descriptor;
        this.syncHandler = syncHandler;
        loadFromRealm(device);
    }

    /**
     * The base lamp ignores options and always reports true.
     */
    public s<Boolean> setOption(
            int id,
            Timeline newAlarm) {
        return s.b(true);
    }

    public s<Boolean> setAlarm(int i, Alarm alarm) {
        Settings settings = getSettings().b();
        settings.alarms.set(i, alarm);
        return saveSettings(settings);
    }

    /**
     * A non-null connectSubscription means a connection is already in progress, so repeated calls
     * do nothing. If the scanner has no connection for the address, the call does nothing either.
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
            connectSubscription = connection.getConnection()
                .a(AbstractLamp.this::onDisconnected)
                .a((f<ag>) (bleConnection) -> {
                    onConnected(startTime, bleConnection);
                }, (f<Throwable>) AppUtils::logException);
            addSubscription(connectSubscription);
        }
    }

    private void onConnected(long startTime, ag connection) {
        AppUtils.logDebug("[BLE] " + address + " Connected");
        // Sync starts only once the link is up. Its outcome decides between STATUS_ONLINE and
        // STATUS_NOT_REACHABLE.
        startSync();
        // Milliseconds are scaled to seconds for the log. For example, 1500 ms prints as 1.5.
        long duration = System.currentTimeMillis() - startTime;
        AppUtils.logDebug(String.format(Locale.US, "%s Connection time: %f seconds", address, duration * 0.001));
    }

    /**
     * Status moves to SYNCHRONIZING before the push, so observers never see ONLINE until
     * onSyncCompleted() runs.
     */
    private void startSync() {
        synchronized (this) {
            setStatus(Status.STATUS_SYNCHRONIZING);
            AppUtils.logDebug(String.format(Locale.US, "[BLE] %s Lamp sync start", address));
            long startTime = System.currentTimeMillis();
            addSubscription(
                pushState()
                    .a((g<Boolean, w<Boolean>>) this::awaitSyncTarget)
                    .a(3L)
                    .a((f<Boolean>) (done) -> {
                        onSyncCompleted(startTime, done);
                    }, (f<Throwable>) (error) -> {
                        onSyncError(error);
                    })
            );
        }
    }

    /**
     * A lamp without a label also gets its identity fields (label, firmware version, serial, MAC)
     * written.
     */
    private s<Boolean> awaitSyncTarget(Boolean done) {
        if (getLabel().isEmpty()) {
            return pushFirmwareState();
        }
        return s.b(done);
    }

    private void onSyncCompleted(long startTime, Boolean done) {
        AppUtils.logDebug(String.format(Locale.US, "[BLE] %s Lamp sync completed (%f sec)", address, (System.currentTimeMillis() - startTime) * 0.001f));
        setStatus(Status.STATUS_ONLINE);
    }

    /**
     * Failure is reported with the firmware instance and version so failed syncs can be grouped by
     * firmware.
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
     * The returned value is fixed and does not depend on the outcome of the stored write.
     */
    public s<Boolean> pushState() {
        applyRemoteState(AbstractLamp.this::pushAll);
        return s.b(true);
    }

    public s<Boolean> pushFirmwareState() {
        applyRemoteState(AbstractLamp.this::pushLampName);
        return s.b(true);
    }

    public s<Boolean> refresh() {
        return s.b(true);
    }

    public s<Boolean> verify() {
        return s.b(true);
    }

    /**
     * Clearing connectSubscription lets connect() start a new attempt. The RSSI goes back to
     * unknown because the last reading no longer applies.
     */
    private void onDisconnected() {
        synchronized (this) {
            AppUtils.logDebug("[BLE] " + address + " Disconnected");
            setStatus(Status.STATUS_OFFLINE);
            setRssi(unsetValue);
            connectSubscription = null;
        }
    }

    /**
     * disconnectSubscription acts as the guard for the DFU connection, which uses the paired
     * connection instead of the normal one.
     */
    public void connectDfu() {
        synchronized (this) {
            if (disconnectSubscription != null) {
                return;
            }

            DeviceConnection connection = BleScanner.connectionFor(address);
            if (connection == null) {
                return;
            }

            disconnectSubscription = connection.getPairedConnection()
                .a(AbstractLamp.this::onDfuDisconnected)
                .a((f<ag>) (bleConnection) -> {
                    handleDfuConnect(bleConnection);
                }, (f<Throwable>) AppUtils::logException);
            addSubscription(disconnectSubscription);
        }
    }

    private void handleDfuConnect(ag connection) {
        enterDfuState();
    }

    private void enterDfuState() {
        synchronized (this) {
            setStatus(Status.STATUS_DFU);
        }
    }

    /**
     * Clearing disconnectSubscription lets connectDfu() run again.
     */
    private void onDfuDisconnected() {
        synchronized (this) {
            setStatus(Status.STATUS_OFFLINE);
            setRssi(unsetValue);
            disconnectSubscription = null;
        }
    }

    /**
     * On ONLINE, silent-push work for this lamp is added before observers receive the new status.
     * Every transition to ONLINE adds another such subscription.
     */
    protected void setStatus(Status newStatus) {
        if (newStatus == Status.STATUS_ONLINE) {
            addSubscription(
                SilentPushManager.forLamp(AbstractLamp.this)
                    .b(io.b.j.a_2.b())
                    .a(AbstractLamp::noop, AppUtils::logException)

            );
        }
        status.a_(newStatus);
    }

    private static void noop() {

    }

    /**
     * The container is created lazily, so a new one appears after disconnect() has discarded the
     * old one.
     */
    protected void addSubscription(io.b.b.c_2 subscription) {
        synchronized (this) {
            if (subscriptions == null) {
                subscriptions = new io.b.b.b_2();
            }
            subscriptions.a(subscription);
        }
    }

    /**
     * Every subscription gathered by addSubscription goes to the container call below, and then
     * the container is discarded. Both guards are cleared, so connect() and connectDfu() may start
     * again.
     */
    public void disconnect() {
        synchronized (this) {
            if (subscriptions != null) {
                subscriptions.a();
                subscriptions = null;
            }
            connectSubscription = null;
            disconnectSubscription = null;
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

    public io.b.k.a_2<Status> getStatusSubject() {
        return status;
    }

    public boolean isOnline() {
        return status.b() == Status.STATUS_ONLINE;
    }

    public boolean isPaired() {
        return false;
    }

    public boolean supportsAlarms() {
        return false;
    }

    public Limits getLimits() {
        return new Limits();
    }

    public static class Limits {
        public int maxLampNameLength = 20;
        public int maxAliasLength = 15;
        public int maxAlarms = 4;
    }

    public s<Integer> readAlarmIndex() {
        return s.b(-1);
    }

    public s<Boolean> validateAlarm(SceneState alarm) {
        return s.b(true);
    }

    /**
     * The current settings object is changed in place and then saved.
     */
    public s<Boolean> removeAlarm(Alarm alarm) {
        Settings settings = getSettings().b();
        settings.alarms.remove(alarm);
        return saveSettings(settings);
    }

    /**
     * The new settings are published first. The stored write then takes the lamp name from them
     * plus the current ledMode and ledSpeed.
     */
    public s<Boolean> saveSettings(Settings settings) {
        this.settings.a_(settings);
        applyRemoteState((realm, obj) -> pushSettings(settings, realm, obj));
        return s.b(true);
    }

    /**
     * Once maxAlarms entries exist (4 by default), the alarm is rejected and false is returned
     * without saving.
     */
    public s<Boolean> addAlarmToSettings(Alarm newAlarm) {
        Settings settings = getSettings().b();
        if (settings.alarms.size() < getLimits().maxAlarms) {
            settings.alarms.add(newAlarm);
            return saveSettings(settings);
        }
        return s.b(false);
    }

    /**
     * The list is re-sorted after adding, and the new alarm becomes the selected one. The whole
     * lamp is then written, including every preset.
     */
    public s<Boolean> addAlarmEntry(SceneState newAlarm) {
        AlarmList alarms = this.alarms.b();
        alarms.add(newAlarm);
        alarms.sortAlarms();
        this.alarms.a_(alarms);
        this.selectedAlarmId.a_(newAlarm.sceneId);
        applyRemoteState(AbstractLamp.this::pushAll);
        return s.b(true);
    }

    /**
     * The timestamp is touched before the replacement. If no entry has the same sceneId, nothing
     * is replaced, but the list is still sorted and stored.
     */
    public s<Boolean> updateAlarmEntry(SceneState alarm) {
        AlarmList alarms = this.alarms.b();
        alarm.touchLastUpdated();
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).sceneId == alarm.sceneId) {
                alarms.set(i, alarm);
                break;
            }
        }
        alarms.sortAlarms();
        this.alarms.a_(alarms);
        applyRemoteState(AbstractLamp.this::pushAll);
        return s.b(true);
    }

    /**
     * Matches on groupId, not on the position in the list.
     */
    public SceneState findAlarmByIndex(int alarmIndex) {
        for (SceneState al : alarms.b()) {
            if (al.groupId == alarmIndex) {
                return al;
            }
        }
        return null;
    }

    public SceneState findAlarmById(int alarmId) {
        for (SceneState al : alarms.b()) {
            if (al.sceneId == alarmId) {
                return al;
            }
        }
        return null;
    }

    /**
     * After removal, the selection moves to the alarm now at the same position, or to the previous
     * one when the last was removed. For ids [3,5,8], removing 8 (i=2) leaves size 2, index 1, and
     * selects 5. If the id is absent, newAlarmId stays 0.
     */
    public s<Boolean> removeAlarmById(int alarmId) {
        AlarmList alarms = this.alarms.b();
        int newAlarmId = 0;
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).sceneId == alarmId) {
                alarms.remove(i);
                int index = (i >= alarms.size()) ? i-1 : i;
                newAlarmId = alarms.get(index).sceneId;
                break;
            }
        }
        this.alarms.a_(alarms);

        if (this.selectedAlarmId.b() != newAlarmId) {
            selectAlarm(newAlarmId);
        }
        applyRemoteState(AbstractLamp.this::pushAll);
        return s.b(true);
    }

    /**
     * Falls back to the first alarm when the stored id matches none. Returns null only for an
     * empty list.
     */
    public SceneState getSelectedAlarm() {
        AlarmList alarms = this.alarms.b();
        int selectedId = this.selectedAlarmId.b();
        for (SceneState alarm : alarms) {
            if (alarm.sceneId == selectedId) {
                return alarm;
            }
        }
        if (alarms.size() > 0) {
            return alarms.get(0);
        }
        return null;
    }

    /**
     * Unknown ids leave the selection and storage untouched, yet true is still returned.
     */
    public s<Boolean> selectAlarm(int alarmId) {
        SceneState alarm = findAlarmById(alarmId);
        if (alarm != null) {
            selectedAlarmId.a_(alarmId);
            applyRemoteState((realm, obj) -> pushAlarmId(alarmId, realm, obj));
        }
        return s.b(true);
    }

    /**
     * Brightness is kept in memory only and is never written to storage.
     */
    public s<Boolean> setBrightness(int level) {
        brightness.a_(level);
        return s.b(true);
    }

    public StateCache createController(SceneState scene, boolean manualMode) {
        return new StateCache(this, scene, manualMode);
    }

    public s<SupportPayload> getSupportPayload() {
        return s.b(new SupportPayload());
    }

    public io.b.b_2 prepareDevice(int raw) {
        return io.b.b_2.a();
    }

    // Looks for new firmware at most once a day
    protected io.b.b_2 checkFirmwareUpdate() {
        // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int. A clock set backwards gives a
        // negative diff and also skips the check.
        long diff = System.currentTimeMillis() - lastFirmwareCheck.getTime();
        if (diff < 24 * 3600 * 1000) {
            return io.b.b_2.a();
        }
        // Identity fields are written before the fetch. lastFirmwareCheck advances only when a
        // result arrives, so a failed fetch is retried on the next call.
        return pushFirmwareState()
            .a((g<Boolean, w<ValueHolder<FirmwareInfo>>>) this::startFirmwareUpdate)
            .c(this::setFirmwareInfo);
    }

    private w<ValueHolder<FirmwareInfo>> startFirmwareUpdate(Boolean done) {
        return new FirmwareService().fetchLatest(AbstractLamp.this);
    }

    private d_2 setFirmwareInfo(ValueHolder<FirmwareInfo> result) {
        // The time is set before the transaction so that pushFirmwareInfo writes the new value.
        lastFirmwareCheck = new Date();

        firmwareInfo.a_(result);
        applyRemoteState((realm, obj) -> pushFirmwareInfo(result, realm, obj));
        return io.b.b_2.a();
    }

    public int getLedMode() {
        return ledMode;
    }

    public int getLedSpeed() {
        return ledSpeed;
    }

    /**
     * The field is updated before the write so that later full pushes carry the same value.
     */
    public s<Boolean> setLedMode(int millis) {
        ledMode = millis;
        applyRemoteState((realm, obj) -> pushLedMode(millis, realm, obj));
        return s.b(true);
    }


    public s<Boolean> setLedSpeed(int millis) {
        ledSpeed = millis;
        applyRemoteState((realm, obj) -> pushLedSpeed(millis, realm, obj));
        return s.b(true);
    }

    public void resetFirmwareInfo() {
        // Going back to the epoch lets the next checkFirmwareUpdate() run at once.
        lastFirmwareCheck = new Date(0);
        firmwareInfo.a_(new ValueHolder<>(null));
        applyRemoteState(AbstractLamp.this::pushClearFirmware);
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

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getFirmwareInstance() {
        return firmwareInstance;
    }

    public io.b.k.a_2<ValueHolder<FirmwareInfo>> getFirmwareInfo() {
        return firmwareInfo;
    }

    public io.b.k.a_2<Settings> getSettings() {
        return settings;
    }

    public io.b.k.a_2<Integer> getSelectedAlarmId() {
        return selectedAlarmId;
    }

    public io.b.k.a_2<Integer> getBrightness() {
        return brightness;
    }

    public io.b.k.a_2<AlarmList> getAlarms() {
        return alarms;
    }

    public enum Status {
        STATUS_OFFLINE, STATUS_SYNCHRONIZING, STATUS_ONLINE, STATUS_DFU, STATUS_NOT_REACHABLE
    }

    /**
     * settings, alarms and selectedAlarmId get new holders here, replacing the ones built at
     * declaration. A null preset list yields an empty AlarmList.
     */
    private void loadFromRealm(Lamp device) {
        address = device.getAddress();
        mode = device.getMode();

        Settings settings = new Settings();
        settings.lampName = device.getLampName();
        this.settings = io.b.k.a_2.d(settings);

        AlarmList alarms = new AlarmList();
        if (device.getPresets() != null) {
            for (Preset alarm : (aa<Preset>) device.getPresets()) {
                alarms.add(new SceneState(alarm, descriptor.getSchedule()));
            }
        }
        this.alarms = io.b.k.a_2.d(alarms);

        this.selectedAlarmId = io.b.k.a_2.d(device.getSelectedSceneId());
        this.firmwareVersion = device.getFirmwareVersion();
        this.label = device.getLabel();
        this.serialNumber = device.getSerialNumber();
        this.macAddress = device.getMacAddress();
        this.firmwareInstance = device.getFirmwareInstance();
        this.lastFirmwareCheck = device.getLastFirmwareCheck();

        // Available firmware is restored only when both version and file are stored.
        if (device.getAvailableFirmwareVersion() != null && device.getAvailableFirmwareFile() != null) {
            FirmwareInfo fw = new FirmwareInfo();
            fw.version = device.getAvailableFirmwareVersion();
            fw.file = device.getAvailableFirmwareFile();
            firmwareInfo.a_(new ValueHolder<>(fw));
        }
        ledMode = device.getLedMode();
        ledSpeed = device.getLedSpeed();
    }

    protected void applyRemoteState(RealmStorage.LampRealmTransaction transaction) {
        syncHandler.runTransaction(AbstractLamp.this, transaction);
    }

    /**
     * Presets are rebuilt from scratch on every full push. Available firmware is written only when
     * present, so an empty value leaves the stored fields unchanged.
     */
    private void pushAll(v realm, Lamp obj) {
        obj.setMode(mode);
        obj.setLampName(this.settings.b().lampName);
        obj.setLampType(descriptor.getName());
        obj.setSelectedSceneId(selectedAlarmId.b());
        obj.setPresets(new aa<>());
        for (SceneState alarm : alarms.b()) {
            Preset realmScene = new Preset();
            alarm.writeTo(realm, realmScene);
            obj.getPresets().add(realmScene);
        }
        obj.setLabel(label);
        obj.setFirmwareVersion(firmwareVersion);
        obj.setMacAddress(macAddress);
        obj.setSerialNumber(serialNumber);
        obj.setFirmwareInstance(firmwareInstance);
        obj.setLastFirmwareCheck(lastFirmwareCheck);

        ValueHolder<FirmwareInfo> firmwareWrapper = firmwareInfo.b();
        if (!firmwareWrapper.isEmpty()) {
            FirmwareInfo firmware = firmwareWrapper.get();
            obj.setAvailableFirmwareVersion(firmware.version);
            obj.setAvailableFirmwareFile(firmware.file);
        }
        obj.setLedMode(ledMode);
        obj.setLedSpeed(ledSpeed);
    }

    private static void pushAlarmId(int value, v realm, Lamp obj) {
        obj.setSelectedSceneId(value);
    }

    private void pushLampName(v realm, Lamp obj) {
        obj.setLabel(label);
        obj.setFirmwareVersion(firmwareVersion);
        obj.setSerialNumber(serialNumber);
        obj.setMacAddress(macAddress);
    }

    /**
     * LED mode and speed travel with the settings so that they stay in step with the stored lamp
     * name.
     */
    private void pushSettings(Settings settings, v realm, Lamp obj) {
        obj.setLampName(settings.lampName);
        obj.setLedMode(ledMode);
        obj.setLedSpeed(ledSpeed);
    }

    private void pushFirmwareInfo(ValueHolder<FirmwareInfo> result, v realm, Lamp obj) {
        obj.setLastFirmwareCheck(lastFirmwareCheck);
        // An empty result clears only the version. The stored file is left unchanged.
        if (result.isEmpty()) {
            obj.setAvailableFirmwareVersion(null);
        } else {
            FirmwareInfo fw = result.get();
            obj.setAvailableFirmwareVersion(fw.version);
            obj.setAvailableFirmwareFile(fw.file);
        }
    }

    private void pushClearFirmware(v realm, Lamp obj) {
        obj.setLastFirmwareCheck(lastFirmwareCheck);
        obj.setAvailableFirmwareVersion(null);
    }

    private static void pushLedMode(int mode, v realm, Lamp obj) {
        obj.setLedMode(mode);
    }

    private static void pushLedSpeed(int speed, v realm, Lamp obj) {
        obj.setLedSpeed(speed);
    }

}
