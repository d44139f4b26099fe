/*
 * Hashes strings with MD5 and formats the digest as lowercase hexadecimal. md5Hex trims the input
 * and returns all 32 hex characters, or the input unchanged if hashing fails. md5Short hashes the
 * untrimmed input and keeps the middle 16 characters, or returns an empty string on failure. Both
 * use String.getBytes, so the platform default charset decides the bytes hashed.
 */
package com.valbelix.report.io;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;

public class HashUtils {
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 获得字符串MD5HEX格式值
     */
    public static String md5Hex(String key) {
        String value = key;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String uuid = key.trim();
            md.update(uuid.getBytes());
            value = toHex(md.digest());
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        return value;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hexMd5 = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            // The high nibble is masked with 240 and shifted down, and the low nibble is masked
            // with 15; byte -81 (0xAF) becomes "af".
            hexMd5.append(hexDigits[(b & 240) >>> 4]); // 高位
            hexMd5.append(hexDigits[b & 15]); // 低位
        }
        return hexMd5.toString();
    }

    public static String md5Short(String ID) {
        String key = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String uuid = ID;
            md.update(uuid.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuilder sb = new StringBuilder("");
            for (int offset = 0, l = b.length; offset < l; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255, which prints as "ff".
                if (i < 0) {
                    i += 256;
                }
                // Pads values below 16 to two digits, so 10 becomes "0a" and the full string stays
                // 32 characters long.
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            // Characters 8 through 23 of the 32-character hex string are the hex of digest bytes 4
            // to 11.
            key = sb.toString().substring(8, 24);
        } catch (Throwable e) {
        }

        return key;
    }
}
