/*
 * Encodes bytes as padded Base64 characters with no line breaks. The static block fills a 64-entry
 * alphabet and a 128-entry reverse table. encode then turns each group of up to three input bytes
 * into four output characters.
 */
package com.xiaomi.account.util;

public class Base642
{
    private static final String lineSeparator = System.getProperty("line.separator");
    private static char[] alphabet;
    private static byte[] decodeTable;
    
    static {
        // The position in this array is the 6-bit value: 0 to 25 are uppercase letters, 26 to 51
        // lowercase letters, 52 to 61 digits, then '+' at 62 and '/' at 63.
        Base642.alphabet = new char[64];
        int i = 0;
        int upper = 65;
        while (upper <= 90) {
            int next = i + 1;
            Base642.alphabet[i] = (char)upper;
            ++upper;
            i = next;
        }
        int lower = 97;
        while (lower <= 122) {
            final int next = i + 1;
            Base642.alphabet[i] = (char)lower;
            ++lower;
            i = next;
        }
        int digit = 48;
        while (digit <= 57) {
            final int next = i + 1;
            Base642.alphabet[i] = (char)digit;
            ++digit;
            i = next;
        }
        int next = i + 1;
        Base642.alphabet[i] = '+';
        Base642.alphabet[next] = '/';
        Base642.decodeTable = new byte[128];
        // Every character code starts at -1, meaning not in the alphabet; the next loop overwrites
        // the 64 alphabet codes with their index.
        for (int j = 0; j < Base642.decodeTable.length; ++j) {
            Base642.decodeTable[j] = -1;
        }
        for (int k = 0; k < 64; ++k) {
            Base642.decodeTable[Base642.alphabet[k]] = (byte)k;
        }
    }

    public static char[] encode(final byte[] array) {
        return encode(array, 0, array.length);
    }

    public static char[] encode(final byte[] array, final int offset, final int length) {
        // number of output chars that carry data; the rest of the last group is '=' padding
        final int dataLength = (length * 4 + 2) / 3;
        // Output is rounded up to whole groups of four. For one input byte, out has (1+2)/3*4 = 4
        // chars and dataLength is (4+2)/3 = 2, giving two data chars and "==". For two bytes,
        // dataLength is 3, giving one '='. For zero bytes, out is empty.
        final char[] out = new char[(length + 2) / 3 * 4];
        int i = offset;
        final int end = offset + length;
        // Output always starts at out[0], whatever the input offset.
        int op = 0;
        while (i < end) {
            // Masking with 0xFF turns the signed byte into 0..255, so the unsigned shifts below
            // bring in no sign bits.
            final int b0 = array[i++] & 0xFF;
            // Bytes past the end read as 0, which keeps c1 and c2 valid indices; positions at or
            // past dataLength become '=' instead.
            final int b1 = (i < end) ? (array[i++] & 0xFF) : 0;
            final int b2 = (i < end) ? (array[i++] & 0xFF) : 0;
            // The 24 bits of b0, b1 and b2 are split into four 6-bit values, each in 0..63.
            final int c0 = b0 >>> 2;
            final int c1 = (b0 & 0x3) << 4 | b1 >>> 4;
            final int c2 = (b1 & 0xF) << 2 | b2 >>> 6;
            final int c3 = b2 & 0x3F;
            out[op++] = Base642.alphabet[c0];
            out[op++] = Base642.alphabet[c1];
            out[op] = ((op < dataLength) ? Base642.alphabet[c2] : '=');
            op++;
            out[op] = ((op < dataLength) ? Base642.alphabet[c3] : '=');
            op++;
        }
        return out;
    }
}
