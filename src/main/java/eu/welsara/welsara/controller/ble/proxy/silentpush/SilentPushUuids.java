/*
 * Holds the service UUID returned by each proxy's getUuid here.
 */
package eu.welsara.welsara.controller.ble.proxy.silentpush;

import java.util.UUID;

public class SilentPushUuids {
    final static UUID serviceUuid = UUID.fromString("44092842-0567-11E6-B862-0002A5D5C51B");
}
