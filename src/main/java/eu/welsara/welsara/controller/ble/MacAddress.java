/*
 * Steps a colon-separated hex MAC address up or down by one, treating it as a 48-bit number.
 */
package eu.welsara.welsara.controller.ble;

public class MacAddress {

    /**
     * Takes the low byte six times and prepends each one, so bits above 48 are dropped.
     * AA:BB:CC:DD:EE:FF plus one gives AA:BB:CC:DD:EF:00, and FF:FF:FF:FF:FF:FF plus one wraps to
     * 00:00:00:00:00:00.
     */
    private static String formatMac(long mac) {
        String result = "";

        for (int i = 0; i < 6; i++) {
            int b = (int) (mac & 0xff);

            if (i == 0) {
                result = String.format("%02x", b);
            } else {
                result = String.format("%02x:%s", b, result);
            }

            mac >>= 8;
        }

        return result.toUpperCase();
    }

    public static String nextAddress(String mac) {
        return formatMac(parseMac(mac) + 1);
    }

    public static String previousAddress(String mac) {
        return formatMac(parseMac(mac) - 1);
    }

    /**
     * Text that is not hex once the colons are removed throws NumberFormatException.
     */
    private static long parseMac(String mac) {
        return Long.parseLong(mac.replace(":", ""), 16);
    }
}
