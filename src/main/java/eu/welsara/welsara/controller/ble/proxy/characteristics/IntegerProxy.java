/*
 * Reads a single byte value through the request/reply exchange with a three-byte request. It
 * inherits a null UUID, so the value comes straight from the reply data.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;

public class IntegerProxy extends AbstractLampProxy<Integer> {

    public IntegerProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public Integer parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(Integer value) {
        return encode(value);
    }

    @Override
    ByteBuffer buildRequest() {
        // Exactly three bytes are written; their meaning is set by the lamp.
        final ByteBuffer buffer = AppUtils.allocateLittleEndian(3);
        buffer.put((byte) 0xA0);
        buffer.put((byte) 0x02);
        buffer.put((byte) 0x00);
        return buffer;
    }

    public ByteBuffer encode(Integer value) {
        return null; /// Not implemented for read only characteristics
    }

    public Integer decode(ByteBuffer buffer) {
        // Only the first data byte is read and it is sign-extended, so 0xFF yields -1.
        return (int) buffer.get();
    }
}
