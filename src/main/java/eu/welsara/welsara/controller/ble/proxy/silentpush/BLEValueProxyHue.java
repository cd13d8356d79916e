/*
 * Sends a hue and saturation command: api 1, code 2, then a seven-byte data block built from the
 * nested Hue values through ChannelConverter.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.util.ChannelConverter;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BLEValueProxyHue extends BLEValueProxy<BLEValueProxyHue.Payload> {
    public BLEValueProxyHue(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public UUID getUuid() {
        return SilentPushUuids.serviceUuid;
    }

    @DoNotStrip
    public static class Payload extends BLEValueProxy.Payload {
        /**
         * Must be set before encoding, because data() reads its fields.
         */
        public Hue hue;

        @Override
        byte api() {
            return 1;
        }

        @Override
        byte code() {
            return 2;
        }

        @Override
        ByteBuffer data() {
            ByteBuffer b = AppUtils.allocateLittleEndian(7);

            b.put((byte) 1);

            b.put((byte) 0);
            b.put((byte) 0);
            b.put((byte) ChannelConverter.floatToByte(hue.s));

            // The converted hue is written high byte first by hand, so the buffer's byte order
            // does not change it. The short cast keeps only the low 16 bits.
            short h = (short) ChannelConverter.floatToShort(hue.h);
            b.put((byte) (h >> 8));
            b.put((byte) h);

            b.put((byte) 0);

            return b;
        }

        @DoNotStrip
        public static class Hue {
            public float s;
            public float h;
        }
    }
}
