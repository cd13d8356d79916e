/*
 * Checked error type for BLE failures, with factory methods for a missing connection, a bad status
 * code and invalid data.
 */
package eu.welsara.welsara.controller.ble.exception;

import java.util.Locale;

public class BleException extends Throwable {
    public BleException(String message) {
        super(message);
    }

    public static BleException notConnected() {
        return new BleException("Device not connected");
    }

    public static BleException badStatus(int status) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new BleException(String.format(Locale.US, "Status code %d received from lamp", status));
    }

    public static BleException invalidData() {
        return new BleException("Invalid data received from the lamp");
    }
}
