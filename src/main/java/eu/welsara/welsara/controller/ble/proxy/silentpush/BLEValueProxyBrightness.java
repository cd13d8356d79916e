/*
 * Sends a brightness command in the silent push frame: api 2 with code 3 for an absolute level, or
 * code 8 when relative is set, followed by one data byte.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BLEValueProxyBrightness extends BLEValueProxy<BLEValueProxyBrightness.Payload> {
    public BLEValueProxyBrightness(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public UUID getUuid() {
        return SilentPushUuids.serviceUuid;
    }

    @DoNotStrip
    public static class Payload extends BLEValueProxy.Payload {
        public int brightness;
        public boolean relative;

        @Override
        byte api() {
            return 2;
        }

        @Override
        byte code() {
            if (relative) {
                return 8;
            }

            return 3;
        }

        @Override
        ByteBuffer data() {
            ByteBuffer b = AppUtils.allocateLittleEndian(1);

            // Only the low 8 bits of brightness are sent, so 300 goes out as 44. An absolute 50
            // with no id encodes as A0 02 03 32.
            b.put((byte) brightness);

            return b;
        }
    }
}
