/*
 * Sends a colour temperature command. Absolute values use api 1 and code 4, relative ones use api
 * 2 and code 7, and each carries a two-byte value.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BLEValueProxyKelvin extends BLEValueProxy<BLEValueProxyKelvin.Payload> {
    public BLEValueProxyKelvin(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public UUID getUuid() {
        return SilentPushUuids.serviceUuid;
    }

    @DoNotStrip
    public static class Payload extends BLEValueProxy.Payload {
        public int kelvin;
        public boolean relative;

        @Override
        byte api() {
            return (byte) (relative ? 2 : 1);
        }

        @Override
        byte code() {
            return (byte) (relative ? 7 : 4);
        }

        @Override
        ByteBuffer data() {
            ByteBuffer b = AppUtils.allocateLittleEndian(2);

            // Written high byte first by hand: 2700 is 0x0A8C and goes out as 0A 8C. Bits above
            // the low 16 are dropped, and the buffer's byte order plays no part.
            b.put((byte) (kelvin >> 8));
            b.put((byte) kelvin);

            return b;
        }
    }
}
