/*
 * Fetches the lamp's event log through the request/reply exchange, using request byte 0x05
 * followed by a zero int. After the reply, read reads ERROR_CHARACTERISTIC and decodes it as
 * consecutive six-byte event records.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.model.lamp.Event;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EventLogProxy extends AbstractLampProxy<List<Event>> {

    public EventLogProxy(String deviceAddress) {
        super(deviceAddress);
    }

    /**
     * Six signed single bytes in this order, so a stored value above 127 comes back negative.
     */
    private Event parseEvent(ByteBuffer buffer) {
        final Event event = new Event();
        event.hourOfDay = buffer.get();
        event.weekDay = buffer.get();
        event.ambientLight = buffer.get();
        event.source = buffer.get();
        event.fromScene = buffer.get();
        event.toScene = buffer.get();
        return event;
    }

    @Override
    ByteBuffer buildRequest() {
        // Five bytes: the request byte, then a 4-byte zero.
        ByteBuffer buffer = AppUtils.allocateLittleEndian(5);
        buffer.put((byte) 0x05);
        buffer.putInt(0);
        return buffer;
    }

    @Override
    public List<Event> parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(List<Event> value) {
        return encode(value);
    }

    public ByteBuffer encode(List<Event> value) {
        return null; /// Not implemented for read only characteristics
    }

    public List<Event> decode(ByteBuffer buffer) {
        final List<Event> events = new ArrayList<>();
        // 12 bytes give two events. With 7 bytes the second record runs out after one byte and get
        // throws BufferUnderflowException.
        while (buffer.remaining() > 0) {
            events.add(parseEvent(buffer));
        }
        return events;
    }

    @Override
    public UUID getUuid() {
        return LampUuids.ERROR_CHARACTERISTIC;
    }
}
