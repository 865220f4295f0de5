// Stand-in for the BLE library com.cytalio.bletools, which no registry serves: hex conversion.
package com.cytalio.bletools.utils;

public final class HexUtil {

    /** "0A1b" gives {0x0A, 0x1B}; null or empty gives null. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Character.digit(hexString.charAt(2 * i), 16) << 4
                    | Character.digit(hexString.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
