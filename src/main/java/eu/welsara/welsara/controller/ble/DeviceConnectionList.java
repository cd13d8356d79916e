/*
 * A plain, unsynchronized list of DeviceConnection objects.
 */
package eu.welsara.welsara.controller.ble;

import java.util.ArrayList;

public class DeviceConnectionList extends ArrayList<DeviceConnection> {
}
