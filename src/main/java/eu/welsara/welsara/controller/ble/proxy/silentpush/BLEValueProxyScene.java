/*
 * Sends a scene selection command with api 2, code 5 and one data byte holding the low 8 bits of
 * scene.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BLEValueProxyScene extends BLEValueProxy<BLEValueProxyScene.Payload> {
    public BLEValueProxyScene(String lampAddress) {
        super(lampAddress);
    }

    @Override
    public UUID getUuid() {
        return SilentPushUuids.serviceUuid;
    }

    @DoNotStrip
    public static class Payload extends BLEValueProxy.Payload {
        public int scene;

        @Override
        byte api() {
            return 2;
        }

        @Override
        byte code() {
            return 5;
        }

        @Override
        ByteBuffer data() {
            ByteBuffer b = AppUtils.allocateLittleEndian(1);

            // Scene 3 with no id encodes as A0 02 05 03, and scene 256 wraps to 00.
            b.put((byte) scene);

            return b;
        }
    }
}
