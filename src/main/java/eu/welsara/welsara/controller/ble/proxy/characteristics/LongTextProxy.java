/*
 * Reads the hardware revision characteristic as a UTF-8 string of at most 50 bytes, cut at the
 * first NUL.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.StringProxy;

import java.util.UUID;

public class LongTextProxy extends StringProxy {
    public LongTextProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public int getMaxLength() {
        // Caps both encoding and decoding at 50 bytes.
        return 50;
    }

    @Override
    public UUID getUuid() {
        return LampUuids.HARDWARE_REVISION_CHARACTERISTIC;
    }
}
