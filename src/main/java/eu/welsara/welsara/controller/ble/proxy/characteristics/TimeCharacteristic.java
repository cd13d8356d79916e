/*
 * Builds the schedule command for the command characteristic. It writes command byte 2 and the
 * current time in Unix seconds, then for start and end each, seconds plus the time zone offset in
 * minutes. When either bound is missing, 12 zero bytes take the place of both.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.model.lamp.lightmodels.ScheduleWindow;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class TimeCharacteristic extends ResponseProxy<ScheduleWindow> {

    public TimeCharacteristic(String address) {
        super(address);
    }

    @Override
    public ScheduleWindow parse(ByteBuffer data) {
        return decodeSchedule(data);
    }

    private int toUnixSeconds(Date date) {
        // Integer division truncates, so 1500 ms becomes 1 second.
        return (int) (date.getTime() / 1000);
    }

    private short toOffsetMinutes(TimeZone timeZone, Date date) {
        long millis = date.getTime();
        // The offset is taken at the given instant, so daylight saving is included and start and
        // end can differ. An offset of 19,800,000 ms gives 330 minutes.
        return (short) (timeZone.getOffset(millis) / 60000);
    }

    public ByteBuffer encodeSchedule(ScheduleWindow window) {
        // 17 bytes is the command byte plus 4 bytes of current time plus 2 × (4 + 2) for the
        // bounds.
        ByteBuffer buffer = allocate(17);
        buffer.put((byte) 2);
        int currentSeconds = toUnixSeconds(new Date());
        buffer.putInt(currentSeconds);
        // Both bounds are needed; a single missing one zeros the whole 12-byte block.
        if (window.start == null || window.end == null) {
            buffer.put(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        } else {
            int startSeconds = toUnixSeconds(window.start);
            buffer.putInt(startSeconds);
            short offsetMinutes = toOffsetMinutes(window.timeZone, window.start);
            buffer.putShort(offsetMinutes);

            int endSeconds = toUnixSeconds(window.end);
            buffer.putInt(endSeconds);
            offsetMinutes = toOffsetMinutes(window.timeZone, window.end);
            buffer.putShort(offsetMinutes);
        }
        return buffer;
    }

    public ScheduleWindow decodeSchedule(ByteBuffer buffer) {
        return null;
    }

    @Override
    public UUID getUuid() {
        return LampUuids.COMMAND_CHARACTERISTIC;
    }

    @Override
    public ByteBuffer serialize(ScheduleWindow value) {
        return encodeSchedule(value);
    }
}
