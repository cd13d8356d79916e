/*
 * Sends a power level command with api 1, code 3 and one data byte holding the low 8 bits of
 * power.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BLEValueProxyPowerLevel extends BLEValueProxy<BLEValueProxyPowerLevel.Payload> {
    public BLEValueProxyPowerLevel(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public UUID getUuid() {
        return SilentPushUuids.serviceUuid;
    }

    @DoNotStrip
    public static class Payload extends BLEValueProxy.Payload {
        public int power;

        @Override
        byte api() {
            return 1;
        }

        @Override
        byte code() {
            return 3;
        }

        @Override
        ByteBuffer data() {
            ByteBuffer b = AppUtils.allocateLittleEndian(1);

            // Power 100 with no id encodes as A0 01 03 64. It differs from an absolute brightness
            // frame only in the api byte.
            b.put((byte) power);

            return b;
        }
    }
}
