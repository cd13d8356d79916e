/*
 * Writes a set of pending changes to the scene characteristic without waiting for a response. The
 * packet is a header byte followed by one key byte and one level byte for each entry.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.CharacteristicProxy;
import eu.welsara.welsara.model.cache.PendingChange;
import eu.welsara.welsara.model.cache.PendingChanges;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;

public class ScheduleMapProxy extends CharacteristicProxy<PendingChanges> {

    public ScheduleMapProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.SCENE_CHARACTERISTIC;
    }

    @Override
    public PendingChanges parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(PendingChanges value) {
        return encode(value);
    }

    /**
     * Returning false routes write() through service discovery and a no-response write.
     */
    public boolean needsResponse() {
        return false;
    }

    public ByteBuffer encode(PendingChanges value) {
        // Two bytes per entry plus the header, so three entries give 7 bytes.
        final ByteBuffer buffer = allocate((value.size() * 2) + 1);
        // The ternary binds before the cast: an animated set sends dominantKind() as is, and a
        // non-animated one ORs in 0x02. For example, kind 1 not animated is sent as 3.
        buffer.put((byte) (value.animated ? value.dominantKind() : value.dominantKind() | 2));
        for (Map.Entry<Integer,PendingChange> entry : value.entrySet()) {
            // Keys keep only their low 8 bits, so 300 is sent as 44. Pairs go out in the map's
            // entrySet order.
            buffer.put((byte) (int) entry.getKey());
            buffer.put((byte) ChannelConverter.floatToByte(entry.getValue().getLevel()));
        }
        return buffer;
    }

    public PendingChanges decode(ByteBuffer buffer) {
        return null;
    }
}
