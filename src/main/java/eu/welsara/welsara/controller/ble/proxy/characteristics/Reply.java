/*
 * Holds a parsed acknowledgement: a status byte, an int value and the trailing payload. Only
 * status 0 counts as ok, and create starts the status at -1 so a fresh reply is not ok.
 */
package eu.welsara.welsara.controller.ble.proxy.characteristics;

import java.nio.ByteBuffer;

public class Reply {
    public byte status;
    public int value;
    public ByteBuffer payload;

    public boolean isOk() {
        return status == 0;
    }

    public static Reply create() {
        final Reply reply = new Reply();
        reply.status  = -1;
        return reply;
    }
}
