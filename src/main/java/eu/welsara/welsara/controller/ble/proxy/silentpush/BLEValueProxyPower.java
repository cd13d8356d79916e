/*
 * Sends an on/off command with api 1, code 5 and one data byte derived from the power string.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BLEValueProxyPower extends BLEValueProxy<BLEValueProxyPower.Payload> {
    public BLEValueProxyPower(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public UUID getUuid() {
        return SilentPushUuids.serviceUuid;
    }

    @DoNotStrip
    public static class Payload extends BLEValueProxy.Payload {
        public String power;

        @Override
        byte api() {
            return 1;
        }

        @Override
        byte code() {
            return 5;
        }

        @Override
        ByteBuffer data() {
            ByteBuffer b = AppUtils.allocateLittleEndian(1);

            // Matching ignores case, so "ON" works, and power must be non-null. Any other string
            // writes nothing, yet encode rewinds the one-byte buffer and still sends its single
            // byte.
            if (power.equalsIgnoreCase("on")) {
                b.put((byte) 0xFF);
            } else if (power.equalsIgnoreCase("off")) {
                b.put((byte) 0x0);
            }

            return b;
        }
    }
}
