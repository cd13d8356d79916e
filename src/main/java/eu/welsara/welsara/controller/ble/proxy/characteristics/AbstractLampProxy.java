/*
 * Reads lamp values through a request and reply on the command characteristic. fetchReply turns on
 * indications, writes the buildRequest bytes once listening has started, takes the first
 * indication and splits it into a status byte and data in parsePacket. read then parses that data
 * directly when getUuid() is null. When a subclass returns a UUID, read discards the packet and
 * does a plain read of that characteristic through the base class. Subclasses supply buildRequest
 * and parse.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.polidea.rxandroidble2.RxBleConnection;

import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.model.lamp.lightmodels.Packet;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.UUID;

public abstract class AbstractLampProxy<T> extends ResponseProxy<T> {

    AbstractLampProxy(String deviceAddress) {
        super(deviceAddress);
    }

    /**
     * The whole backing array of this buffer is written, not just up to its position.
     */
    abstract ByteBuffer buildRequest();

    /// Listens on the command characteristic and sends the request once listening has started.
    private Observable<Observable<byte[]>> listenAndSendRequest(final RxBleConnection connection) {
        // Writing inside doOnNext sends the request only after the indication setup has emitted,
        // so the reply cannot arrive before listening starts.
        return connection.setupIndication(LampUuids.COMMAND_CHARACTERISTIC)
            .doOnNext(notifications -> sendRequest(connection, notifications));
    }

    private void sendRequest(RxBleConnection connection, Observable<byte[]> notifications) {
        final ByteBuffer buffer = buildRequest();
        // This separate subscription only logs write failures; they do not fail the read.
        connection.writeCharacteristic(LampUuids.COMMAND_CHARACTERISTIC, buffer.array())
            .subscribe(AbstractLampProxy::ignoreResponse, AppUtils::logException);
    }

    private static void ignoreResponse(byte[] data) { }

    @Override
    public UUID getUuid() { return null; }

    @Override
    public Single<T> read() {
        // With a UUID, the request/reply exchange still runs first, and its packet is only used as
        // a trigger.
        if (getUuid() != null) {
            return fetchReply().flatMap(this::readRemote);
        } else {
            return fetchReply().map(this::unwrapValue);
        }
    }

    Single<Packet> fetchReply() {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            // Flattening the inner indication stream and taking firstOrError keeps just the first
            // indication and then disposes the subscription.
            return device.getConnection()
                .flatMap(this::listenAndSendRequest)
                .flatMap(notifications -> notifications)
                .firstOrError()
                .flatMap(this::parsePacket);

        } else {
            return Single.error(BleException.notConnected());
        }
    }

    private T unwrapValue(Packet packet) {
        return parse(packet.data);
    }

    private Single<T> readRemote(Packet packet) {
        // The packet is ignored; the value comes from reading the characteristic named by
        // getUuid().
        return super.read();
    }

    private Single<Packet> parsePacket(byte[] data) {
        // Copying into an allocated buffer lets the status be read at index 0 and the rest counted
        // by remaining().
        final ByteBuffer buffer = allocate(data.length);
        buffer.put(data);
        buffer.position(0);
        final Packet packet = new Packet();
        packet.status = buffer.get();
        // Any status for which isError() holds fails the read with badStatus carrying that byte.
        if (packet.isError()) {
            return Single.error(BleException.badStatus(packet.status));
        }

        // When only the status byte arrives, packet.data is left unassigned.
        if (buffer.remaining() > 0) {
            // The bytes after the status get their own buffer starting at 0. For example, a 7-byte
            // reply gives 6 bytes of data.
            packet.data = AppUtils.allocateLittleEndian(buffer.remaining());
            packet.data.put(buffer);
            packet.data.position(0);
        }
        return Single.just(packet);
    }
}
