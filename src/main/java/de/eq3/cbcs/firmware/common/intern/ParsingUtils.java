package de.eq3.cbcs.firmware.common.intern;

import de.eq3.cbcs.util.core.InvalidParameterLengthException;

/**
 * Number formats of the firmware files: "0x" hex strings of a fixed width, or decimal strings.
 */
public class ParsingUtils {

    private static final String HEX_PREFIX = "0x";

    /**
     * Reads a "0x" hex string of at most 32 bits or a decimal int. A longer hex value throws
     * InvalidParameterLengthException, a string that is no number NumberFormatException.
     */
    public static int getIntegerValue(String value) throws InvalidParameterLengthException {
        // Only the lower-case form is in HEX_PREFIX; its length fits "0X" too.
        if (value.startsWith(HEX_PREFIX) || value.startsWith("0X")) {
            String digits = value.substring(HEX_PREFIX.length());
            if (digits.isEmpty() || digits.length() > 8) {
                throw new InvalidParameterLengthException("Hex value needs 1 to 8 digits: " + value);
            }
            // Parsed as long so eight digits fit: "0xFFFFFFFF" becomes -1 as int.
            return (int) Long.parseLong(digits, 16);
        }
        return Integer.parseInt(value);
    }

    /**
     * Writes the value as "0x" and bitWidth / 4 upper-case hex digits.
     */
    public static String getHexStringWithPefix(int value, int bitWidth) {
        // Keeps the low bitWidth bits: -1 with bitWidth 8 gives "0xFF".
        long mask = bitWidth >= 32 ? 0xFFFFFFFFL : (1L << bitWidth) - 1;
        return HEX_PREFIX + String.format("%0" + (bitWidth / 4) + "X", value & mask);
    }
}
