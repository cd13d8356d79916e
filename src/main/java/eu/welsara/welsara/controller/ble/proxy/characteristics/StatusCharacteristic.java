/*
 * Requests lamp status over the error characteristic with a 5-byte command and decodes the reply
 * as a 2-byte flags field, a hot byte, a power byte and a 4-byte uptime.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.model.lamp.Status;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class StatusCharacteristic extends AbstractLampProxy<Status> {

    public StatusCharacteristic(String address) {
        super(address);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.ERROR_CHARACTERISTIC;
    }

    @Override
    public Status parse(ByteBuffer data) {
        return decodeStatus(data);
    }

    @Override
    ByteBuffer buildRequest() {
        // Little-endian request bytes: 06 00 00 00 00.
        ByteBuffer buffer = AppUtils.allocateLittleEndian(5);
        buffer.put((byte) 0x06);
        buffer.putInt(0);
        return buffer;
    }

    public ByteBuffer encodeStatus(Status status) {
        return null;
    }

    public Status decodeStatus(ByteBuffer buffer) {
        Status status = new Status();
        // Needs at least 8 bytes or the reads underflow, and multi-byte fields use the byte order
        // of the buffer passed in.
        status.flags = buffer.getShort();
        status.hot = buffer.get();
        status.power = buffer.get();
        status.uptime = buffer.getInt();
        return status;
    }

    @Override
    public ByteBuffer serialize(Status value) {
        return encodeStatus(value);
    }
}
