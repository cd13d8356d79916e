/*
 * Writes a mode and a Timeline to the scene characteristic without waiting for a response. The
 * packet is one mode byte followed by the timeline's bytes.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.model.source.Timeline;

import java.nio.ByteBuffer;
import java.util.UUID;

public class CommandProxy extends CharacteristicProxy<CommandProxy.CommandParams> {

    public CommandProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.SCENE_CHARACTERISTIC;
    }

    @Override
    public CommandParams parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(CommandParams value) {
        return encode(value);
    }

    /**
     * Both fields must be set before encoding, and command must be non-null.
     */
    public static class CommandParams {
        public int mode;
        public Timeline command;
    }

    /**
     * Returning false routes write() through service discovery and a no-response write.
     */
    public boolean needsResponse() {
        return false;
    }

    public ByteBuffer encode(CommandParams params) {
        final ByteBuffer timeBuffer = params.command.toBuffer();
        // One byte is reserved for the mode, ahead of room for the timeline buffer's full
        // capacity.
        final ByteBuffer buffer = allocate(timeBuffer.capacity() + 1);
        // The mode is ORed with 0x20 and cut to 8 bits. For example, mode 1 is sent as 0x21.
        buffer.put((byte) (params.mode | 0x20));
        // The timeline buffer is rewound so put copies from its first byte up to its limit.
        timeBuffer.position(0);
        buffer.put(timeBuffer);
        return buffer;
    }

    public CommandParams decode(ByteBuffer buffer) {
        return null;
    }
}
