/*
 * Fetches the lamp's error log through the request/reply exchange, using request byte 0x03
 * followed by a zero int. Because getUuid() is non-null, read then reads ERROR_CHARACTERISTIC and
 * decodes its bytes as consecutive 5-byte records. Each record is an int timestamp and a byte
 * count, and its index in the list becomes its kind.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.model.lamp.Error;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ErrorLogProxy extends AbstractLampProxy<List<Error>> {

    public ErrorLogProxy(String deviceAddress) {
        super(deviceAddress);
    }

    /**
     * Each record takes 5 bytes: a 4-byte int in the buffer's byte order, then a signed byte, so a
     * count byte of 200 reads as -56.
     */
    private Error parseError(int position, ByteBuffer buffer) {
        final Error error = new Error();
        error.kind = position;
        error.timestamp = buffer.getInt();
        error.count = buffer.get();
        return error;
    }

    @Override
    ByteBuffer buildRequest() {
        // Five bytes: the request byte, then a 4-byte zero.
        ByteBuffer buffer = AppUtils.allocateLittleEndian(5);
        buffer.put((byte) 0x03);
        buffer.putInt(0);
        return buffer;
    }

    @Override
    public List<Error> parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(List<Error> value) {
        return encode(value);
    }

    public ByteBuffer encode(List<Error> value) {
        return null; /// Not implemented for read only characteristics
    }

    public List<Error> decode(ByteBuffer buffer) {
        final List<Error> errors = new ArrayList<>();
        // 10 bytes give two errors with kinds 0 and 1. A trailing partial record of 1 to 4 bytes
        // makes getInt throw BufferUnderflowException.
        while (buffer.remaining() > 0) {
            errors.add(parseError(errors.size(), buffer));
        }
        return errors;
    }

    @Override
    public UUID getUuid() {
        // A non-null UUID sends read() down the path that reads this characteristic after the
        // reply.
        return LampUuids.ERROR_CHARACTERISTIC;
    }
}
