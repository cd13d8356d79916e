/*
 * String proxy bound to the software revision characteristic UUID, with its inherited string
 * encoding capped by a maximum length of 50.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.StringProxy;

import java.util.UUID;

public class DataCharacteristic extends StringProxy {
    public DataCharacteristic(String address) {
        super(address);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.SOFTWARE_REVISION_CHARACTERISTIC;
    }

    @Override
    public int getMaxLength() {
        return 50;
    }
}
