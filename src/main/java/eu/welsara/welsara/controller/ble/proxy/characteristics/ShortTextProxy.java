/*
 * Reads the model number characteristic as a UTF-8 string of at most 20 bytes, cut at the first
 * NUL.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.StringProxy;

import java.util.UUID;

public class ShortTextProxy extends StringProxy {
    public ShortTextProxy(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public int getMaxLength() {
        // Caps both encoding and decoding at 20 bytes.
        return 20;
    }

    @Override
    public UUID getUuid() {
        return LampUuids.MODEL_NUMBER_CHARACTERISTIC;
    }
}
