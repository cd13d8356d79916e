/*
 * Query parameters for a recovery lookup, holding only the given id under "id".
 */
package eu.welsara.welsara.controller.dfu;

import eu.welsara.welsara.DoNotStrip;

import java.util.HashMap;

@DoNotStrip
public class FirmwareRecoveryRequest extends HashMap<String, String> {

    public FirmwareRecoveryRequest(String id) {
        put("id", id);
    }
}
