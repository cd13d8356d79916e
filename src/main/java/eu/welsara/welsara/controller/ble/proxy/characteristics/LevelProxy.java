/*
 * Writes a colour level to the scene characteristic as a flag byte followed by SceneCodec's
 * encoding of the level. Writes wait for a response.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.model.color.ColorModel;
import eu.welsara.welsara.model.lamp.lightmodels.SceneCodec;

import java.nio.ByteBuffer;
import java.util.UUID;

public class LevelProxy extends CharacteristicProxy<LevelProxy.LevelParams> {

    public LevelProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.SCENE_CHARACTERISTIC;
    }

    @Override
    public LevelParams parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(LevelParams value) {
        return encode(value);
    }

    public static class LevelParams {
        public int flags;
        public ColorModel level;
    }

    public ByteBuffer encode(LevelParams params)
    {
        // One byte holds the flags, leaving four bytes for the codec. Only bytes up to the final
        // position are sent.
        final ByteBuffer buffer = allocate(5);
        // Bits 0x04 and 0x08 are always set and the result is cut to 8 bits. For example, flags 1
        // is sent as 0x0D.
        buffer.put((byte) (params.flags | 0x04 | 0x08));
        final SceneCodec sceneCodec = new SceneCodec();
        // The codec writes straight after the flag byte, at the buffer's current position.
        sceneCodec.encode(params.level, 1.0f, buffer);
        return buffer;
    }

    public LevelParams decode(ByteBuffer buffer)
    {
        return null;
    }
}
