/*
 * Writes a brightness to the scene characteristic as two bytes: a flag byte, then the brightness
 * converted by ChannelConverter.floatToByte. Writes wait for a response.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.ByteBuffer;
import java.util.UUID;

public class SceneProxy extends CharacteristicProxy<SceneProxy.SceneParams> {

    public SceneProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.SCENE_CHARACTERISTIC;
    }

    @Override
    public SceneParams parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(SceneParams value) {
        return encode(value);
    }

    public static class SceneParams {
        public int flags;
        public float brightness;
    }

    public ByteBuffer encode(SceneParams params) {
        // Exactly two bytes are written, so the whole buffer is sent.
        final ByteBuffer buffer = allocate(2);
        // Bits 0x02 and 0x10 are always set. For example, flags 0 is sent as 0x12 and flags 1 as
        // 0x13.
        buffer.put((byte) (0x02 | params.flags | 16));
        buffer.put((byte) ChannelConverter.floatToByte(params.brightness));
        return buffer;
    }

    public SceneParams decode(ByteBuffer buffer) {
        return null;
    }
}
