/*
 * Encodes and decodes scene records on the write characteristic. A record is marker byte 1, scene
 * id, priority, mode byte, a 4-byte group id, and then a payload selected by mode. Model profile
 * numbers and wire mode numbers differ, so encoding maps profile to mode and picks the payload by
 * profile, while decoding picks the payload by the raw wire mode and maps it back to a profile.
 * The two mappings and the two payload tables must stay inverse to each other. Scene names pass
 * through a StringProxy limited to 20.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.StringProxy;
import eu.welsara.welsara.model.lamp.lightmodels.LrFLampConfig;
import eu.welsara.welsara.model.scene.SceneState;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.ByteBuffer;
import java.util.UUID;

public class SceneCharacteristic extends ResponseProxy<SceneState> {

    /**
     * The null address is never used for a device; this instance only encodes and decodes names
     * with a maximum length of 20.
     */
    private StringProxy payloadSerializer = new StringProxy(null) {
        @Override
        public int getMaxLength() {
            return 20;
        }
    };

    public SceneCharacteristic(String address) {
        super(address);
    }

    @Override
    public SceneState parse(ByteBuffer data) {
        return decodeState(data);
    }

    // The wire numbering of the mode differs from the model's profile numbering.
    private int decodeMode(int serialized) {
        // Inverse of encodeMode, so wire 1 gives profile 2 and encodeMode(2) gives wire 1. Unknown
        // values give -1.
        switch (serialized) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public UUID getUuid() {
        return LampUuids.WRITE_CHARACTERISTIC;
    }

    @Override
    public ByteBuffer serialize(SceneState value) {
        return encodeState(value);
    }

    public ByteBuffer encodeState(SceneState state) {
        // Capacity is fixed at 178 whatever the payload, and the returned buffer's position is
        // left just after the last byte written.
        ByteBuffer buffer = allocate(178);
        buffer.put((byte) 1);
        buffer.put((byte) state.sceneId);
        buffer.put((byte) state.priority);
        // For example, profile 1 is written as wire 3, and payloadFor(1) returns MappedPayload,
        // which payloadForWire(3) also returns on decode.
        buffer.put((byte) encodeMode(state.profile));
        buffer.putInt(state.groupId);
        PayloadCodec codec = payloadFor(state);
        // An unknown profile writes mode byte -1 and no payload at all.
        if (codec != null) codec.write(state, buffer);
        return buffer;
    }

    private int encodeMode(int profile) {
        switch (profile) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return -1;
        }
    }

    private PayloadCodec payloadFor(SceneState state) {
        if (state == null) return null;
        switch (state.profile) {
            case 0:
                return new EmptyPayload();
            case 1:
                return new MappedPayload();
            case 2:
                return new ColorPayload();
            case 3:
                return new PaddedPayload();
            default:
                return null;
        }
    }

    public SceneState decodeState(ByteBuffer buffer) {
        SceneState state = new SceneState(new LrFLampConfig());
        // A record not starting with marker 1 yields null, with only that marker byte consumed.
        if (buffer.get() != 1) return null;
        state.sceneId = ChannelConverter.unsignedByteToInt(buffer.get());
        state.priority = ChannelConverter.unsignedByteToInt(buffer.get());
        byte serializedMode = buffer.get();
        state.profile = decodeMode(serializedMode);
        state.groupId = buffer.getInt();
        // The payload is selected from the raw wire byte, not from the mapped profile.
        PayloadCodec codec = payloadForWire(serializedMode);
        if (codec != null) codec.read(buffer, state);
        return state;
    }

    /**
     * Wire 1 reads a color payload, 2 a padded one and 3 a mapped one, which mirrors payloadFor
     * through encodeMode.
     */
    private PayloadCodec payloadForWire(int serialized) {
        switch (serialized) {
            case 0:
                return new EmptyPayload();
            case 1:
                return new ColorPayload();
            case 2:
                return new PaddedPayload();
            case 3:
                return new MappedPayload();
            default:
                return null;
        }
    }

    private class PaddedPayload implements PayloadCodec {

        @Override
        public void write(SceneState state, ByteBuffer buffer) {
            // Eighty zero bytes come before the name, and read skips the same 80 bytes without
            // checking them.
            buffer.put(new byte[80]);
            buffer.put(payloadSerializer.encode(state.sceneName).array());
        }

        @Override
        public void read(ByteBuffer buffer, SceneState state) {
            buffer.get(new byte[80]);
            state.sceneName = payloadSerializer.decode(buffer);
        }
    }

    private class ColorPayload implements PayloadCodec {
        @Override
        public void write(SceneState state, ByteBuffer buffer) {
            // intensity.packing goes first as a short. read assigns it after intensity.fromBuffer,
            // so packing ends up holding the wire value.
            buffer.putShort((short) state.intensity.packing);
            buffer.put(state.color.toBuffer().array());
            buffer.put(state.intensity.toBuffer().array());
            buffer.put(payloadSerializer.encode(state.sceneName).array());
        }

        @Override
        public void read(ByteBuffer buffer, SceneState state) {
            short brightness = buffer.getShort();
            state.color.fromBuffer(buffer);
            state.intensity.fromBuffer(buffer);
            state.intensity.packing = brightness;
            state.sceneName = payloadSerializer.decode(buffer);
        }
    }

    private class MappedPayload implements PayloadCodec {

        @Override
        public void write(SceneState state, ByteBuffer buffer) {
            buffer.put(payloadSerializer.encode(state.sceneName).array());
        }

        @Override
        public void read(ByteBuffer buffer, SceneState state) {
            state.sceneName = payloadSerializer.decode(buffer);
        }
    }

    private static class EmptyPayload implements PayloadCodec {

        @Override
        public void write(SceneState state, ByteBuffer buffer) {
        }

        @Override
        public void read(ByteBuffer buffer, SceneState state) {
        }
    }

    /**
     * write and read must handle the same bytes in the same order, because decodeState reads
     * records one after another from a single buffer.
     */
    interface PayloadCodec {

        void write(SceneState sceneState, ByteBuffer buffer);

        void read(ByteBuffer buffer, SceneState state);
    }
}
