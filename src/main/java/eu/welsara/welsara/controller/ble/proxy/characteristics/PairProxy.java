/*
 * Packs a 9-bit key and an unpair flag into one 16-bit value on the pair characteristic, and
 * decode reverses it. Writes wait for a response.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import android.util.Pair;

import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;

import java.nio.ByteBuffer;
import java.util.UUID;

public class PairProxy extends CharacteristicProxy<Pair<Integer, Boolean>> {

    public PairProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public Pair<Integer, Boolean> parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(Pair<Integer, Boolean> value) {
        return encode(value);
    }

    public ByteBuffer encode(Pair<Integer, Boolean> value) {
        // Unboxing a null first element throws NullPointerException.
        final int key = value.first;
        final ByteBuffer buffer = allocate(2);
        // Only the low 9 bits of the key are sent, so 600 becomes 88. A true Boolean sets bit 15,
        // the unpair flag that decode reads.
        buffer.putShort((short) ((key & 511) | (value.second ? 0x8000 : 0)));
        return buffer;
    }

    public Pair<Integer, Boolean> decode(ByteBuffer buffer) {
        // Two bytes are read in the buffer's byte order. For example, 0x8058 reads as a negative
        // short.
        final short data = buffer.getShort();
        // The mask still works after sign extension: 0x8058 gives key 88. Bits 9 to 14 are
        // ignored.
        final int key = data & 511;
        // Bit 15 alone decides the flag, so 0x8058 gives unpair true.
        final boolean unpair = (data & 0x8000) != 0;
        return new Pair<>(key, unpair);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.PAIR_CHARACTERISTIC;
    }
}
