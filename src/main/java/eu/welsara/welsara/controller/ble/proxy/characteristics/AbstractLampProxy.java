package eu.welsara.welsara.controller.ble.proxy.characteristics;

import com.d.a.ag;

import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.model.lamp.lightmodels.Packet;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.exception.BleException;

import io.b.d.f;
import io.b.d.g;
import io.b.l_2;
import io.b.o;
import io.b.s;
import io.b.w;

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
    private o readCharacteristic(final ag connection) {
        return connection.b(LampUuids.COMMAND_CHARACTERISTIC)
            .a((f<l_2>) notifications -> sendRequest(connection, notifications));
    }

    private void sendRequest(ag connection, l_2 notifications) {
        final ByteBuffer buffer = buildRequest();
        // array() sends the whole backing array regardless of position, so buildRequest must fill
        // its buffer to capacity. IntegerProxy's 3-byte request sends all 3 bytes.
        connection.a(LampUuids.COMMAND_CHARACTERISTIC, buffer.array())
            .a((f<byte[]>) AbstractLampProxy::ignoreResponse, (f<Throwable>) AppUtils::logException);
    }

    private static void ignoreResponse(byte[] data) { }

    @Override
    public UUID getUuid() { return null; }

    @Override
    public s<T> read() {
        // With a UUID, the notification only confirms the status and the value is then read from
        // that characteristic. Without one, the notification's own bytes are parsed.
        if (getUuid() != null) {
            return fetchRecord().a((g<Packet, w<? extends T>>) this::readRemote);
        } else {
            return fetchRecord().d(this::unwrapValue);
        }
    }

    s<Packet> fetchRecord() {
        final DeviceConnection device = BleScanner.connectionFor(deviceAddress);
        if (device != null) {
            return device.getConnection()
                .b((g) ((g<ag, o>) this::readCharacteristic))
                .b((g) ((g<l_2, o>) notifications -> notifications))
                .j()
                .a((g<byte[], w<? extends Packet>>) this::parsePacket);

        } else {
            return s.b(BleException.notConnected());
        }
    }

    private T unwrapValue(Packet packet) {
        return parse(packet.data);
    }

    private w readRemote(Packet packet) {
        return super.read();
    }

    private w parsePacket(byte[] data) {
        final ByteBuffer buffer = allocate(data.length);
        buffer.put(data);
        buffer.position(0);
        final Packet packet = new Packet();
        packet.kind = buffer.get();
        // Any kind for which isNotEmpty() holds fails the read with badStatus carrying that byte.
        if (packet.isNotEmpty()) {
            return s.b(BleException.badStatus(packet.kind));
        }

        // When only the kind byte arrives, packet.data is left unassigned.
        if (buffer.remaining() > 0) {
            packet.data = AppUtils.allocateLittleEndian(buffer.remaining());
            packet.data.put(buffer);
            packet.data.position(0);
        }
        return s.b(packet);
    }
}
