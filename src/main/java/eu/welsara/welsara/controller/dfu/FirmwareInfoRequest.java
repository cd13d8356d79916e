/*
 * Builds the query parameters for a latest-firmware lookup from the lamp's label, firmware
 * version, hardware revision and MAC address, plus fixed app and build values.
 */
package eu.welsara.welsara.controller.dfu;

import eu.welsara.welsara.DoNotStrip;
import eu.welsara.welsara.model.lamp.AbstractLamp;

import java.util.HashMap;
import java.util.Locale;

@DoNotStrip
public class FirmwareInfoRequest extends HashMap<String, String> {

    public FirmwareInfoRequest(AbstractLamp lamp) {
        put("app", "Android");
        // Locale.US keeps the number in ASCII digits whatever the device locale is.
        put("build-android", String.format(Locale.US, "%d", Integer.valueOf(133)));
        put("model", lamp.getLabel());
        put("firmware", lamp.getFirmwareVersion());
        put("revision", lamp.getHardwareRevision());
        put("serial", lamp.getMacAddress());
    }
}
