/*
 * Maps a characteristic to a UTF-8 string capped at getMaxLength() bytes. encode truncates to the
 * cap, and decode reads at most that many bytes and drops everything from the first NUL character.
 */
package eu.welsara.welsara.controller.ble.proxy;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Short and long text characteristics
 */
public abstract class StringProxy extends CharacteristicProxy<String> {

    public StringProxy(String deviceAddress) {
        super(deviceAddress);
    }

    /**
     * UTF-8 is used both ways, so the cap counts bytes, not characters.
     */
    private final Charset charset = Charset.forName("UTF8");
    public abstract int getMaxLength();

    @Override
    public String parse(ByteBuffer buffer) {
        return decode(buffer);
    }

    @Override
    public ByteBuffer serialize(String value) {
        return encode(value);
    }

    /// Encodes a string into bytes.
    public ByteBuffer encode(String value) {
        // The capacity equals the cap, but write() sends only up to the position reached by put.
        final ByteBuffer buffer = allocate(getMaxLength());
        final byte[] data = value.getBytes(charset);
        // The truncation is done on encoded bytes. For example, with a cap of 20 a 25-byte
        // encoding sends its first 20 bytes.
        final int length = Math.min(data.length, getMaxLength());
        buffer.put(data, 0, length);
        return buffer;
    }

    /// Decodes a string from bytes.
    public String decode(ByteBuffer buffer) {
        // Bytes beyond the cap are left unread in the buffer.
        final int length = Math.min(buffer.remaining(), getMaxLength());
        final byte[] data = new byte[length];
        buffer.get(data, 0, length);
        final String value = new String(data, charset);
        // A device value of "ab\0cd" decodes to "ab". Without a NUL the whole decoded text is
        // kept.
        final int terminator = value.indexOf('\0');
        return terminator >= 0 ? value.substring(0, terminator) : value;
    }
}
