package de.eq3.cbcs.util.core;

import java.util.Arrays;

/**
 * Conversions between byte arrays, numbers and hex strings (upper case, no separators).
 */
public class ByteArrayUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String getHexString(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b >> 4 sign-extends negative bytes, and the mask keeps the high nibble: (byte) 0xAB
            // gives "AB".
            hex.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * Reads a hex string of an even number of digits; anything else throws
     * IllegalArgumentException.
     */
    public static byte[] getBytes(String hex) {
        // Odd lengths are rejected before any digit is read.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Upper and lower case digits are both accepted; a non-hex character yields -1.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * Reads length bytes from offset as an unsigned big-endian number; at most 8 bytes.
     */
    public static long readLong(byte[] data, int offset, int length) throws InvalidParameterLengthException {
        // At most 8 bytes fit in a long. For example, {0x01, 0x02} at offset 0 with length 2 gives
        // 258.
        if (length > 8 || offset < 0 || offset + length > data.length) {
            throw new InvalidParameterLengthException("Cannot read " + length + " bytes at " + offset + " of " + data.length);
        }
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            // & 0xFF stops sign extension of negative bytes.
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * Returns a copy of the bytes from offset to the end.
     */
    public static byte[] readToEnd(byte[] data, int offset) throws InvalidParameterLengthException {
        // An offset equal to the length gives an empty array.
        if (offset < 0 || offset > data.length) {
            throw new InvalidParameterLengthException("Offset " + offset + " is outside " + data.length + " bytes");
        }
        return Arrays.copyOfRange(data, offset, data.length);
    }

    /**
     * A key as it is written down for a person: hex in groups of four digits, joined by '-'.
     */
    public static String convertBytesToKeysString(byte[] key) {
        // \G splits after every fourth digit, so bytes 12 34 56 give "1234-56"; the last group may
        // be shorter.
        return String.join("-", getHexString(key).split("(?<=\\G.{4})"));
    }
}
