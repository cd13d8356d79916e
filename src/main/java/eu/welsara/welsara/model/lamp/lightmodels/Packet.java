package eu.welsara.welsara.model.lamp.lightmodels;

import java.nio.ByteBuffer;

/**
 * A lamp's reply on the command characteristic: a status byte (0 for success, else an error
 * status) and the bytes after it.
 */
public class Packet {
    public byte status;
    public ByteBuffer data;

    /** Whether the status is an error status. */
    public boolean isError() {
        return status != 0;
    }
}
