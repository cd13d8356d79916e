/*
 * Reads the composite lamp state by combining three sources: settings bytes gathered from
 * notifications on the notify characteristic, scene bytes gathered from notifications on the write
 * characteristic, and a reply packet fetched with a request built from command 7 and the mode.
 * combine decodes the gathered bytes and checks them against counts carried in the reply, failing
 * on any mismatch. Both notification streams must be set up before the reply arrives, because only
 * the first combined result is kept.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;
import eu.welsara.welsara.model.lamp.AlarmList;
import eu.welsara.welsara.model.lamp.lightmodels.Packet;
import eu.welsara.welsara.model.lamp.lightmodels.SyncLamp;
import eu.welsara.welsara.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LampStateCharacteristic extends AbstractLampProxy<SyncLamp.SyncState> {

    /**
     * Sent little-endian after the command byte in every request built by this proxy.
     */
    private int mode;

    public LampStateCharacteristic(String address, int mode) {
        super(address);
        this.mode = mode;
    }

    @Override
    ByteBuffer buildRequest() {
        // One command byte plus a four-byte int gives five bytes, so mode 1 becomes 07 01 00 00
        // 00.
        ByteBuffer buffer = AppUtils.allocateLittleEndian(5);
        buffer.put((byte) 7);
        buffer.putInt(mode);
        return buffer;
    }

    @Override
    public SyncLamp.SyncState parse(ByteBuffer data) {
        return decodeComposite(data);
    }

    public SyncLamp.SyncState decodeComposite(ByteBuffer buffer) {
        return null;
    }

    public ByteBuffer encodeState(SyncLamp.SyncState state) {
        return null;
    }

    @Override
    public ByteBuffer serialize(SyncLamp.SyncState state) {
        return encodeState(state);
    }

    /**
     * Reply layout as read here: an optional 4-byte version, a byte that must be 1 when settings
     * decoded and 0 otherwise, a byte that must equal the scene count, and then an optional scene
     * id, brightness and selected index. Any failed check throws, which fails the read.
     */
    private SyncLamp.SyncState combine(ByteArrayOutputStream settingsBuffer,
                                       ByteArrayOutputStream scenesBuffer,
                                       Packet packet) throws Exception {
        SyncLamp.SyncState result = new SyncLamp.SyncState();

        if (packet.isError()) throw new Exception(BleException.invalidData());
        if (packet.data.remaining() >= 4) {
            result.version = packet.data.getInt();
        }

        if (settingsBuffer.size() > 0) {
            ByteBuffer data = AppUtils.wrapLittleEndian(settingsBuffer.toByteArray());
            AppUtils.logIncoming(LampUuids.NOTIFY_CHARACTERISTIC, data);
            result.settings = new SettingsCharacteristic(deviceAddress).decodeSettings(data);
        }

        // settings stays null both when no settings bytes arrived and when decodeSettings rejects
        // them.
        if (packet.data.get() != (result.settings == null ? 0 : 1)) throw new Exception(BleException.invalidData());

        result.scenes = new AlarmList();

        // Scene records are stored back to back, and each decodeState call consumes one record, so
        // the loop ends when the gathered bytes are used up.
        if (scenesBuffer.size() > 0) {
            ByteBuffer data = AppUtils.wrapLittleEndian(scenesBuffer.toByteArray());
            AppUtils.logIncoming(LampUuids.WRITE_CHARACTERISTIC, data);

            while (data.remaining() > 0) result.scenes.add(new SceneCharacteristic(deviceAddress).decodeState(data));
        }

        if (packet.data.get() != result.scenes.size()) throw new Exception(BleException.invalidData());

        // Each trailing field is read only if enough bytes remain, so a shorter reply leaves those
        // fields at their SyncState defaults.
        if (packet.data.remaining() >= 1) result.selectedSceneId = packet.data.get();
        if (packet.data.remaining() >= 2) result.brightness = packet.data.getShort();
        if (packet.data.remaining() >= 4) result.selectedIndex = packet.data.getInt();

        return result;
    }

    @Override
    public Single<SyncLamp.SyncState> read() {
        DeviceConnection connection = BleScanner.connectionFor(deviceAddress);

        if (connection != null) {
            // combineLatest emits only after every source has emitted. The two collectors emit an
            // empty stream at once through startWith, so the first combination fires when the
            // reply arrives and uses whatever notification bytes came before it. firstOrError
            // keeps that single result, or the first error.
            return Observable.combineLatest(collectSettings(connection), collectScenes(connection), fetchReply().toObservable(), this::combine)
                    .firstOrError();
        } else {
            // When no connection exists, the Single fails with an error instead of emitting a
            // value.
            return Single.error(BleException.notConnected());
        }
    }

    /**
     * Enables notifications on the notify characteristic and appends every chunk to one growing
     * stream. Each call creates a fresh ByteCollector, so every read starts with empty bytes.
     */
    private Observable<ByteArrayOutputStream> collectSettings(DeviceConnection connection) {
        return connection.getConnection()
                .flatMap(LampStateCharacteristic::setupSettingsNotification)
                .flatMap(LampStateCharacteristic::asObservable)
                .map(new ByteCollector())
                .startWith(new ByteArrayOutputStream());
    }

    private static ObservableSource<byte[]> asObservable(Observable<byte[]> o) {
        return o;
    }

    private static ObservableSource<Observable<byte[]>> setupScenesNotification(RxBleConnection c) {
        return c.setupNotification(LampUuids.WRITE_CHARACTERISTIC);
    }

    /**
     * Same accumulation as collectSettings, but for notifications on the write characteristic.
     */
    private Observable<ByteArrayOutputStream> collectScenes(DeviceConnection connection) {
        return connection.getConnection()
                .flatMap(LampStateCharacteristic::setupScenesNotification)
                .flatMap(LampStateCharacteristic::asObservable)
                .map(new ByteCollector())
                .startWith(new ByteArrayOutputStream());
    }

    private static ObservableSource<Observable<byte[]>> setupSettingsNotification(RxBleConnection c) {
        return c.setupNotification(LampUuids.NOTIFY_CHARACTERISTIC);
    }

    // Accumulates all received chunks into one stream.
    private class ByteCollector implements Function<byte[], ByteArrayOutputStream> {
        /**
         * The same stream instance is returned for every chunk, so downstream sees all bytes
         * received so far rather than a copy per chunk.
         */
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        public ByteArrayOutputStream collect(byte[] data) throws IOException {
            buffer.write(data);
            return buffer;
        }

        @Override
        public ByteArrayOutputStream apply(byte[] bytes) throws IOException {
            return collect(bytes);
        }
    }
}
