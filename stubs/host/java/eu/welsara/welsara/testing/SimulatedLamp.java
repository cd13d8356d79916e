/*
 * Stand-in for the lamp itself (a BLE device): a simulated lamp on Robolectric's Bluetooth shadows.
 * It advertises the lamp service under its address and name, ten times a second as a real lamp
 * does, each advertisement heard on the main thread as Android hands scan results to an app,
 * accepts GATT connections and keeps a lamp's state - settings, scene records, selected scene,
 * brightness, identity - answering the app's reads, writes and commands in the byte formats of
 * the app's characteristic classes, so a value read back after a write is the value written. Call
 * install() once Bluetooth is on.
 */
package eu.welsara.welsara.testing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class SimulatedLamp implements AutoCloseable {
    public static final UUID LAMP_SERVICE = uuid("44092840-0567-11e6-b862-0002a5d5c51b");
    public static final UUID SETTINGS = uuid("44092841-0567-11e6-b862-0002a5d5c51b");
    public static final UUID COMMAND = uuid("44092842-0567-11e6-b862-0002a5d5c51b");
    public static final UUID SCENES = uuid("44092843-0567-11e6-b862-0002a5d5c51b");
    public static final UUID BRIGHTNESS = uuid("44092844-0567-11e6-b862-0002a5d5c51b");
    public static final UUID LIVE = uuid("44092845-0567-11e6-b862-0002a5d5c51b");
    public static final UUID SCHEDULE = uuid("44092846-0567-11e6-b862-0002a5d5c51b");
    public static final UUID LOG = uuid("44092847-0567-11e6-b862-0002a5d5c51b");
    public static final UUID PAIR = uuid("44092848-0567-11e6-b862-0002a5d5c51b");
    public static final UUID RESET = uuid("8e400001-f315-4f60-9fb8-838830daea50");
    public static final UUID DEVICE_INFORMATION = uuid("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL = uuid("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL = uuid("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID REVISION = uuid("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE = uuid("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = uuid("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_SERVICE = uuid("0000fe59-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_CONTROL = uuid("8ec90001-f315-4f60-9fb8-838830daea50");
    public static final UUID DFU_PACKET = uuid("8ec90002-f315-4f60-9fb8-838830daea50");

    private static final int SCENE_RECORD = 178;

    private final String address;
    private final String name;
    private final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private final List<byte[]> liveWrites = new CopyOnWriteArrayList<>();
    private final List<byte[]> pushCommands = new CopyOnWriteArrayList<>();
    /** Scene records by scene id, in the order the lamp keeps them. */
    private final Map<Integer, byte[]> scenes = new LinkedHashMap<>();
    private volatile byte[] settings;
    private volatile byte[] shownScene;
    private volatile int selectedSceneId;
    private volatile boolean answering = true;
    /** In DFU mode the lamp's bootloader answers at the next address and the lamp itself does not. */
    private volatile boolean dfuMode;
    private final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    private volatile int register = 3;
    private volatile LampSide connection;
    private volatile int connectionCount;
    private volatile ScanResult advertising;
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "SimulatedLamp");
        t.setDaemon(true);
        return t;
    });

    private static UUID uuid(String text) {
        return UUID.fromString(text);
    }

    private static ByteBuffer little(int capacity) {
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A lamp with the given name and three warm scenes, the first selected. */
    public SimulatedLamp(String address, String name) {
        this.address = address;
        this.name = name;
        values.put(MODEL, "LR-F01".getBytes(StandardCharsets.UTF_8));
        values.put(SERIAL, address.getBytes(StandardCharsets.UTF_8));
        values.put(REVISION, "B2".getBytes(StandardCharsets.UTF_8));
        values.put(FIRMWARE, "1.4.0".getBytes(StandardCharsets.UTF_8));
        values.put(BRIGHTNESS, new byte[] {(byte) 200});
        values.put(LOG, new byte[0]);
        setName(name);
        factoryReset();
    }

    /** Three warm scenes, the first selected. */
    private void factoryReset() {
        setName(name);
        synchronized (scenes) {
            scenes.clear();
        }
        addScene(1, "Morning", 1f);
        addScene(2, "Daylight", 0.6f);
        addScene(3, "Dim", 0.2f);
        selectedSceneId = 1;
        shownScene = null;
    }

    /** Settings: protocol 1, start with the default scene, default scene 1, the name, no alarms. */
    private void setName(String lampName) {
        ByteBuffer buffer = little(36);
        buffer.put(new byte[] {1, 2, 2, 0, 1});
        byte[] text = lampName.getBytes(StandardCharsets.UTF_8);
        buffer.put(text, 0, Math.min(text.length, 15));
        settings = buffer.array();
    }

    /** A white scene record: every segment at the given intensity, 2700 K. */
    public SimulatedLamp addScene(int sceneId, String sceneName, float intensity) {
        ByteBuffer record = little(SCENE_RECORD);
        record.put((byte) 1).put((byte) sceneId).put((byte) sceneId).put((byte) 1).putInt(0);
        record.putShort((short) 2700);
        for (int frame = 0; frame < 16; frame++) {
            record.put((byte) 0).put((byte) 0).putShort((short) 2700);
        }
        for (int spot = 0; spot < 84; spot++) {
            record.put((byte) Math.round(intensity * 255));
        }
        byte[] text = sceneName.getBytes(StandardCharsets.UTF_8);
        record.put(text, 0, Math.min(text.length, 20));
        synchronized (scenes) {
            scenes.put(sceneId, record.array());
        }
        return this;
    }

    /** From now on the lamp takes writes but answers no command. */
    public SimulatedLamp stopAnswering() {
        answering = false;
        return this;
    }

    @Override
    public void close() {
        air.shutdownNow();
    }

    public String address() {
        return address;
    }

    public int connectionCount() {
        return connectionCount;
    }

    public String firmware() {
        return new String(values.get(FIRMWARE), StandardCharsets.UTF_8);
    }

    public SimulatedLamp setFirmware(String version) {
        values.put(FIRMWARE, version.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public boolean inDfuMode() {
        return dfuMode;
    }

    /** The address the lamp's bootloader answers at: the lamp's plus one. */
    public String dfuAddress() {
        long mac = Long.parseLong(address.replace(":", ""), 16) + 1;
        String hex = String.format("%012X", mac);
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    /** Puts the lamp in DFU mode, as a lamp whose update broke off stays. */
    public SimulatedLamp enterDfuMode() {
        dfuMode = true;
        advertise(dfuAddress(), DFU_SERVICE);
        return this;
    }

    /** Whether an app holds a GATT connection to the lamp now. */
    public boolean isConnected() {
        LampSide side = connection;
        return side != null && !shadowOf(side.gatt).isClosed();
    }

    /** The name stored in the lamp's settings. */
    public String lampName() {
        return text(Arrays.copyOfRange(settings, 5, 20));
    }

    public byte[] settings() {
        return settings.clone();
    }

    public int selectedSceneId() {
        return selectedSceneId;
    }

    public int brightness() {
        return values.get(BRIGHTNESS)[0] & 0xff;
    }

    public List<Integer> sceneIds() {
        synchronized (scenes) {
            return new ArrayList<>(scenes.keySet());
        }
    }

    public byte[] scene(int sceneId) {
        synchronized (scenes) {
            byte[] record = scenes.get(sceneId);
            return record == null ? null : record.clone();
        }
    }

    public String sceneName(int sceneId) {
        byte[] record = scene(sceneId);
        if (record == null) return null;
        int length = recordLength(record);
        return text(Arrays.copyOfRange(record, Math.max(8, length - 20), length));
    }

    /** A record's length by its mode byte: header, then colour and intensity (1), 80 bytes (2) or nothing (0), then the name. */
    private static int recordLength(byte[] record) {
        switch (record[3]) {
            case 0: return 8;
            case 1: return SCENE_RECORD;
            case 2: return 8 + 80 + 20;
            default: return 8 + 20;
        }
    }

    /** The scene record the lamp shows now: the last one written to it, or the selected one. */
    public byte[] shownScene() {
        byte[] shown = shownScene;
        return shown != null ? shown.clone() : scene(selectedSceneId);
    }

    /** Writes to the live-scene characteristic: painting, levels, live tracks. */
    public List<byte[]> liveWrites() {
        return liveWrites;
    }

    /** Commands of the 0xA0 API (silent push) the lamp took. */
    public List<byte[]> pushCommands() {
        return pushCommands;
    }

    private static String text(byte[] bytes) {
        String value = new String(bytes, StandardCharsets.UTF_8);
        int end = value.indexOf('\0');
        return end >= 0 ? value.substring(0, end) : value;
    }

    /** Registers the advertisement and the connection handler; Bluetooth must already be on. */
    public BluetoothDevice install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        BluetoothDevice bootloader = adapter.getRemoteDevice(dfuAddress());
        shadowOf(bootloader).setName(name);
        shadowOf(bootloader).setGattConnectionInterceptor(this::onNewDfuConnection);
        if (adapter.getBluetoothLeScanner() == null) {
            throw new IllegalStateException("enable Bluetooth before SimulatedLamp.install()");
        }
        advertise(address, LAMP_SERVICE);
        keepAdvertising();
        return device;
    }

    /** From now on only this advertisement is heard from the lamp: its own, or its bootloader's. */
    private void advertise(String at, UUID service) {
        advertising = scanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(at), service, name);
    }

    /**
     * As a real lamp does, it keeps advertising, every 100 ms, so a scan that starts hears it at
     * once; the scanner's own result list stays empty, as it hands results over on the scan's thread.
     */
    private void keepAdvertising() {
        Handler main = new Handler(Looper.getMainLooper());
        // The advertisement goes out exactly every 100 ms after the previous one. A real
        // advertiser following the Bluetooth specification adds a random delay of up to 10 ms to
        // each advertising interval.
        air.scheduleWithFixedDelay(() -> main.post(this::advertiseToRunningScans), 0, 100, TimeUnit.MILLISECONDS);
    }

    private void advertiseToRunningScans() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (air.isShutdown() || scanner == null) return;
        // Every advertisement is heard at a fixed -55 dBm with the current clock as its timestamp,
        // where a real scan reports the signal strength measured for each packet it receives.
        ScanResult heard = new ScanResult(advertising.getDevice(), advertising.getScanRecord(), -55, SystemClock.elapsedRealtimeNanos());
        // a copy, as scans start on RxAndroidBle's thread meanwhile
        for (ShadowBluetoothLeScanner.ScanParams scan
                : shadowOf(scanner).getActiveScans().toArray(new ShadowBluetoothLeScanner.ScanParams[0])) {
            if (scan != null && scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty()
                    || scan.scanFilters().stream().anyMatch(filter -> filter.matches(heard)))) {
                // Each matching scan gets every advertisement through onScanResult as
                // CALLBACK_TYPE_ALL_MATCHES, whatever its ScanSettings ask for. Android instead
                // delivers results in batches through onBatchScanResults when a report delay is
                // set, and it uses first-match and match-lost callbacks for those callback types.
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
            }
        }
    }

    /** Legacy advertisement: flags, the complete list of 128-bit service UUIDs, the local name. */
    private static byte[] advertisement(UUID service, String localName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(17);
        out.write(0x07);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        out.write(uuid.array(), 0, 16);
        byte[] n = localName.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    private static ScanResult scanResult(BluetoothDevice device, UUID service, String localName) {
        ScanRecord record = ScanRecord.parseFromBytes(advertisement(service, localName));
        return new ScanResult(device, record, -55, SystemClock.elapsedRealtimeNanos());
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        if (dfuMode) {
            refuse(gatt);
            return;
        }
        accept(gatt, buildServices(), false, address);
    }

    private void onNewDfuConnection(BluetoothGatt gatt) {
        if (!dfuMode) {
            refuse(gatt);
            return;
        }
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dfu.addCharacteristic(characteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE));
        dfu.addCharacteristic(characteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        accept(gatt, Arrays.asList(dfu), true, dfuAddress());
    }

    /** Nothing answers at this address: the stack gives up on the connection with GATT_ERROR (133). */
    private static void refuse(BluetoothGatt gatt) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
            if (callback != null) callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    private void accept(BluetoothGatt gatt, List<BluetoothGattService> services, boolean bootloader, String at) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    shadowGatt.allowCharacteristicNotification(c);
                }
            }
        }
        LampSide side = new LampSide(gatt, shadowGatt.getGattCallback(), services, bootloader);
        shadowGatt.setGattCallback(side);
        if (!bootloader) {
            notifying.clear();
            connection = side;
            connectionCount++;
        }
        shadowGatt.notifyConnection(at);
    }

    /** The bootloader's part of a transfer: start (1, size), the image, execute (3). */
    private int dfuWrite(UUID uuid, byte[] written) {
        synchronized (dfuImage) {
            if (uuid.equals(DFU_CONTROL) && written.length == 5 && written[0] == 1) {
                dfuImage.reset();
                return BluetoothGatt.GATT_SUCCESS;
            }
            if (uuid.equals(DFU_PACKET)) {
                dfuImage.write(written, 0, written.length);
                return BluetoothGatt.GATT_SUCCESS;
            }
            if (uuid.equals(DFU_CONTROL) && written.length == 1 && written[0] == 3) {
                String version = manifestVersion(dfuImage.toByteArray());
                if (version == null) return BluetoothGatt.GATT_FAILURE;
                setFirmware(version);
                dfuMode = false;
                advertise(address, LAMP_SERVICE);
                return BluetoothGatt.GATT_SUCCESS;
            }
            return BluetoothGatt.GATT_FAILURE;
        }
    }

    /** The version in a firmware zip's manifest.json, or null for anything else. */
    private static String manifestVersion(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().equals("manifest.json")) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                    Matcher m = Pattern.compile("\"version\"\\s*:\\s*\"([^\"]+)\"")
                            .matcher(text.toString("UTF-8"));
                    return m.find() ? m.group(1) : null;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private List<BluetoothGattService> buildServices() {
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int quiet = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int indicate = BluetoothGattCharacteristic.PROPERTY_INDICATE;
        BluetoothGattService lamp = new BluetoothGattService(LAMP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        lamp.addCharacteristic(characteristic(SETTINGS, read | write | notify));
        lamp.addCharacteristic(characteristic(COMMAND, write | quiet | notify | indicate));
        lamp.addCharacteristic(characteristic(SCENES, write | notify));
        lamp.addCharacteristic(characteristic(BRIGHTNESS, read | write | indicate));
        lamp.addCharacteristic(characteristic(LIVE, write | quiet));
        lamp.addCharacteristic(characteristic(SCHEDULE, read | write));
        lamp.addCharacteristic(characteristic(LOG, read));
        lamp.addCharacteristic(characteristic(PAIR, read | write));
        lamp.addCharacteristic(characteristic(RESET, write | notify));
        BluetoothGattService information = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {MODEL, SERIAL, REVISION, FIRMWARE}) {
            information.addCharacteristic(characteristic(uuid, read | write));
        }
        return Arrays.asList(lamp, information);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        byte[] value = uuid.equals(SETTINGS) ? settings : values.get(uuid);
        if (value != null) c.setValue(value.clone());
        return c;
    }

    /** Sets what a read of the characteristic returns from now on. */
    private void setValue(UUID uuid, byte[] value) {
        values.put(uuid, value.clone());
        LampSide side = connection;
        if (side != null) side.characteristic(uuid).setValue(value.clone());
    }

    /** The lamp's answer to a write: notifications, in order. */
    private List<Object[]> handle(UUID uuid, byte[] written) {
        List<Object[]> replies = new ArrayList<>();
        if (uuid.equals(SETTINGS) && written.length > 0 && written[0] == 1) {
            settings = written.clone();
        } else if (uuid.equals(SCENES) && written.length >= 8 && written[0] == 1) {
            takeScene(written);
            replies.add(new Object[] {COMMAND, new byte[] {0}});
        } else if (uuid.equals(BRIGHTNESS) || uuid.equals(PAIR) || uuid.equals(SCHEDULE)) {
            setValue(uuid, written);
        } else if (uuid.equals(RESET) && written.length > 0 && written[0] == 1) {
            replies.add(new Object[] {RESET, new byte[] {1}});
            air.schedule(this::resetToBootloader, 60, TimeUnit.MILLISECONDS);
        } else if (uuid.equals(LIVE)) {
            liveWrites.add(written.clone());
        } else if (uuid.equals(COMMAND) && written.length > 0) {
            command(written, replies);
        }
        return answering ? replies : new ArrayList<>();
    }

    private void takeScene(byte[] record) {
        int sceneId = record[1] & 0xff;
        synchronized (scenes) {
            if (record[3] == (byte) 0xFF) {
                scenes.remove(sceneId);
                return;
            }
            byte[] full = Arrays.copyOf(record, SCENE_RECORD);
            shownScene = full;
            if (sceneId != 0 && sceneId != 255) {
                scenes.put(sceneId, full);
                selectedSceneId = sceneId;
            }
        }
    }

    private void command(byte[] written, List<Object[]> replies) {
        ByteBuffer request = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        int opcode = request.get() & 0xff;
        switch (opcode) {
            case 7:
                replies.add(new Object[] {SETTINGS, settings.clone()});
                List<byte[]> records;
                synchronized (scenes) {
                    records = new ArrayList<>(scenes.values());
                }
                for (byte[] record : records) replies.add(new Object[] {SCENES, Arrays.copyOf(record, recordLength(record))});
                ByteBuffer state = little(14);
                state.put((byte) 0).putInt(1).put((byte) 1).put((byte) records.size())
                        .put((byte) selectedSceneId).putShort((short) brightness()).putInt(sceneIds().indexOf(selectedSceneId));
                replies.add(new Object[] {COMMAND, state.array()});
                break;
            case 6:
                ByteBuffer status = little(8);
                status.putShort((short) 0).put((byte) 0).put((byte) 1).putInt(3600);
                setValue(LOG, status.array());
                replies.add(new Object[] {COMMAND, new byte[] {0}});
                break;
            case 3:
            case 5:
                setValue(LOG, new byte[0]);
                replies.add(new Object[] {COMMAND, new byte[] {0}});
                break;
            case 4:
                factoryReset();
                replies.add(new Object[] {COMMAND, new byte[] {0}});
                break;
            case 2:
                replies.add(new Object[] {COMMAND, new byte[] {0}});
                break;
            case 0xA0:
                pushCommands.add(written.clone());
                push(request, replies);
                break;
            default:
                replies.add(new Object[] {COMMAND, new byte[] {1}});
        }
    }

    /** The 0xA0 API: api, code (high bit: two id bytes follow), data. */
    private void push(ByteBuffer request, List<Object[]> replies) {
        int api = request.get();
        int code = request.get();
        if ((code & 0x80) != 0) request.getShort();
        code &= 0x7f;
        if (api == 2 && code == 0) {
            replies.add(new Object[] {COMMAND, new byte[] {0, (byte) register}});
            return;
        }
        if (api == 2 && code == 5 && request.remaining() > 0) {
            selectedSceneId = request.get() & 0xff;
            shownScene = null;
        } else if (api == 2 && code == 3 && request.remaining() > 0) {
            setValue(BRIGHTNESS, new byte[] {request.get()});
        } else if (api == 2 && code == 8 && request.remaining() > 0) {
            int level = Math.max(0, Math.min(255, brightness() + request.get()));
            setValue(BRIGHTNESS, new byte[] {(byte) level});
        }
        replies.add(new Object[] {COMMAND, new byte[] {0}});
    }

    /** The reset command: the lamp restarts into its bootloader and drops the connection. */
    private void resetToBootloader() {
        enterDfuMode();
        LampSide side = connection;
        if (side != null && !shadowOf(side.gatt).isClosed()) shadowOf(side.gatt).notifyDisconnection(address);
    }

    /** Between ShadowBluetoothGatt and the app's callback: forwards everything, answers writes. */
    private final class LampSide extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final List<BluetoothGattService> services;
        final boolean bootloader;

        LampSide(BluetoothGatt gatt, BluetoothGattCallback app, List<BluetoothGattService> services, boolean bootloader) {
            this.gatt = gatt;
            this.app = app;
            this.services = services;
            this.bootloader = bootloader;
        }

        BluetoothGattCharacteristic characteristic(UUID uuid) {
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c != null) return c;
            }
            throw new IllegalArgumentException("no characteristic " + uuid);
        }

        void notifyApp(UUID uuid, byte[] value) {
            BluetoothGattCharacteristic c = characteristic(uuid);
            if (!notifying.contains(uuid) || shadowOf(gatt).isClosed()) return;
            BluetoothGattCharacteristic event =
                    new BluetoothGattCharacteristic(c.getUuid(), c.getProperties(), c.getPermissions());
            event.setValue(value.clone());
            app.onCharacteristicChanged(gatt, event, value.clone());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState != BluetoothGatt.STATE_CONNECTED) notifying.clear();
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue() == null ? new byte[0] : c.getValue().clone();
            if (bootloader) {
                app.onCharacteristicWrite(g, c, dfuWrite(c.getUuid(), written));
                return;
            }
            List<Object[]> replies = handle(c.getUuid(), written);
            app.onCharacteristicWrite(g, c, status);
            // one notification per connection event, as over the air
            for (int i = 0; i < replies.size(); i++) {
                Object[] reply = replies.get(i);
                // The notifications for one write always arrive 20 ms after it and 8 ms apart. For
                // example, the third reply arrives at 20 + 8 * 2 = 36 ms. Over the air, the
                // spacing follows the connection interval negotiated for the link.
                air.schedule(() -> notifyApp((UUID) reply[0], (byte[]) reply[1]), 20 + 8 * i, TimeUnit.MILLISECONDS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (CCCD.equals(d.getUuid())) {
                UUID uuid = d.getCharacteristic().getUuid();
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(uuid);
                } else {
                    notifying.add(uuid);
                }
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
