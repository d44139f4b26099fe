/*
 * Converts a hex string to bytes two characters at a time, padding an odd-length input with a
 * leading zero.
 */
package com.ju.lib.datacommunication.network.http.crypto;

public class HexUtils {
    public static byte[] hexToBytes(String hex) {
        int intput_len = hex.length();
        int out_len = intput_len / 2;
        if (intput_len % 2 != 0) {
            // For example, "abc" becomes "0abc" and yields the two bytes 0x0a and 0xbc.
            hex = "0" + hex;
            out_len = out_len + 1;
        }
        byte[] result = new byte[out_len];
        for (int i = 0; i < out_len; i ++) {
            String temp1 = hex.substring(i * 2, (i + 1) * 2 - 1);
            String temp2 = hex.substring((i + 1) * 2 - 1, (i + 1) * 2);
            result[i] = decodeHexPair(temp1, temp2);
        }
        return result;
    }

    private static byte decodeHexPair(String char1, String char2) {
        byte b1 = (byte) Byte.decode("0x" + char1).byteValue();
        byte b2 = (byte) Byte.decode("0x" + char2).byteValue();
        // Joins the high and low nibble: for "a" and "5", 0xa shifted left four is 0xa0, and XOR
        // with 0x5 gives 0xa5.
        return (byte) (b1 << 4 ^ b2);
    }
}
