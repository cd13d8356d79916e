package eu.welsara.welsara.model.lamp.lightmodels;

import java.nio.ByteBuffer;

/**
 * A lamp's reply on the command characteristic: a kind byte (0 for success, else an error
 * status) and the bytes after it.
 */
public class Packet {
    public byte kind;
    public ByteBuffer data;

    /** Whether the kind carries an error status. */
    public boolean isNotEmpty() {
        return kind != 0;
    }
}
