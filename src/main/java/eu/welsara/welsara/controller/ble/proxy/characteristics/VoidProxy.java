/*
 * Sends a fixed five-byte command, 0x04 followed by a zero int, to the command characteristic. It
 * is meant for ResponseProxy.request, which listens on that same characteristic and returns the
 * first acknowledgement as a Reply.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import java.nio.ByteBuffer;
import java.util.UUID;

public class VoidProxy extends ResponseProxy<Void> {

    public VoidProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.COMMAND_CHARACTERISTIC;
    }

    @Override
    public Void parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(Void value) {
        return encode(value);
    }

    public ByteBuffer encode(Void value) {
        // The argument is ignored, so every call sends the same five bytes.
        final ByteBuffer buffer = allocate(5);
        buffer.put((byte) 0x04);
        buffer.putInt(0);
        return buffer;
    }

    public Void decode(ByteBuffer buffer) {
        return null;
    }
}
