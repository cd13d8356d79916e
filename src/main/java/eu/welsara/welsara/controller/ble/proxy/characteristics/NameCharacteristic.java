package eu.welsara.welsara.controller.ble.proxy.characteristics;

import eu.welsara.welsara.controller.ble.proxy.StringProxy;

import java.util.UUID;

/**
 * Reads and writes a string on SERIAL_NUMBER_CHARACTERISTIC, capped at 50 by getMaxLength.
 */
public class NameCharacteristic extends StringProxy {
    public NameCharacteristic(String address) {
        super(address);
    }

    @Override
    public UUID getUuid() {
        return LampUuids.SERIAL_NUMBER_CHARACTERISTIC;
    }

    @Override
    public int getMaxLength() {
        return 50;
    }
}
