/*
 * Converts color channel values between floats from 0 to 1 and unsigned 8-bit or 16-bit integers,
 * clamping out-of-range floats first.
 */
package eu.welsara.welsara.util;

public class ChannelConverter {

    /**
     * The cast truncates, so 0.5 gives 127 rather than 128.
     */
    public static int floatToByte(float x) {
        return (int)(Geometry.clamp(x, 0.0f, 1.0f) * 255.0f);
    }

    public static int unsignedByteToInt(byte b) {
        return b & 0xff;
    }

    public static float unsignedByteToFloat(byte b) {
        return unsignedByteToInt(b) / 255.0f;
    }

    public static int floatToShort(float x) {
        return (int)(Geometry.clamp(x, 0.0f, 1.0f) * 65535.0f);
    }

    public static float unsignedShortToFloat(short s) {
        return (s & 0xffff) / 65535.0f;
    }

}
