package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.model.lamp.lightmodels.Packet;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads that first send a request on the command characteristic and then wait for a notification
 * on it.
 */
public abstract class AbstractLampProxy<T> extends ResponseProxy<T> {

    AbstractLampProxy(String deviceAddress) {
        super(deviceAddress);
    }

    abstract ByteBuffer buildRequest();

    /// Listens on the command characteristic and sends the request once listening has started.
    private ObservableSource readCharacteristic(final RxBleConnection connection) {
        return connection.setupIndication(LampUuids.COMMAND_CHARACTERISTIC)
            .doOnNext((Consumer<Observable>) notifications -> sendRequest(connection, notifications));
    }

    private void sendRequest(RxBleConnection connection, Observable notifications) {
        final ByteBuffer buffer = buildRequest();
        // array() sends the whole backing array regardless of position, so buildRequest must fill
        // its buffer to capacity. IntegerProxy's 3-byte request sends all 3 bytes.
        connection.writeCharacteristic(LampUuids.COMMAND_CHARACTERISTIC, buffer.array())
            .subscribe((Consumer<byte[]>) AbstractLampProxy::ignoreResponse, (Consumer<Throwable>) AppUtils::logException);
    }

    private static void ignoreResponse(byte[] data) { }

    @Override
    public UUID getUuid() { return null; }

    @Override
    public Single<T> read() {
        // With a UUID, the notification only confirms the status and the value is then read from
        // that characteristic. Without one, the notification's own bytes are parsed.
        if (getUuid() != null) {
            return fetchRecord().flatMap((Function<Packet, SingleSource<? extends T>>) this::readRemote);
        } else {
            return fetchRecord().map(this::unwrapValue);
        }
    }

    Single<Packet> fetchRecord() {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            return device.getConnection()
                .flatMap((Function) ((Function<RxBleConnection, ObservableSource>) this::readCharacteristic))
                .flatMap((Function) ((Function<Observable, ObservableSource>) notifications -> notifications))
                .firstOrError()
                .flatMap((Function<byte[], SingleSource<? extends Packet>>) this::parsePacket);

        } else {
            return Single.error(BleException.notConnected());
        }
    }

    private T unwrapValue(Packet packet) {
        return parse(packet.data);
    }

    private SingleSource readRemote(Packet packet) {
        return super.read();
    }

    private SingleSource parsePacket(byte[] data) {
        final ByteBuffer buffer = allocate(data.length);
        buffer.put(data);
        buffer.position(0);
        final Packet packet = new Packet();
        packet.kind = buffer.get();
        // Any kind for which isNotEmpty() holds fails the read with badStatus carrying that byte.
        if (packet.isNotEmpty()) {
            return Single.error(BleException.badStatus(packet.kind));
        }

        // When only the kind byte arrives, packet.data is left unassigned.
        if (buffer.remaining() > 0) {
            packet.data = AppUtils.allocateLittleEndian(buffer.remaining());
            packet.data.put(buffer);
            packet.data.position(0);
        }
        return Single.just(packet);
    }
}
