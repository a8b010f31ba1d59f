/*
 * Checks that an encrypted firmware description parses the hex-string fields of its JSON, keeps
 * its pages and serializes back to equal JSON, and that malformed hex fields are refused.
 */
package de.eq3.cbcs.firmware.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.util.core.InvalidParameterLengthException;

import org.junit.Test;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

public class EncryptedFirmwareTest {

    /**
     * Each call builds a new object. The tests alter it with putString, and the round trip is
     * compared against a fresh one.
     */
    private static JsonObject firmwareJson() {
        JsonObject page = new JsonObject().putBinary("data", new byte[] { 1, 2, 3 }).putBinary("mac", new byte[] { 9, 8 });
        return new JsonObject()
                .putNumber("format", 1)
                .putString("manufacturercode", "0x0001")
                .putArray("devices", new JsonArray().addString("0x00000A21").addString("0x00000A22"))
                .putNumber("version.major", 1)
                .putNumber("version.minor", 4)
                .putNumber("version.patch", 7)
                .putString("startpage", "0x0010")
                .putString("size", "0x00020000")
                .putBinary("mac", new byte[] { 5, 6, 7, 8 })
                .putArray("firmware", new JsonArray().addObject(page));
    }

    @Test
    public void serializesBackToTheContentItWasBuiltFrom() throws Exception {
        EncryptedFirmware firmware = new EncryptedFirmware(firmwareJson());

        // "0x00000A21" is read as the number 0x0A21, and "0x00020000" as 0x20000.
        assertEquals(0x0A21, firmware.getDeviceTypeIDs()[0]);
        assertEquals(0x20000, firmware.getImageSize());
        assertArrayEquals(new byte[] { 1, 2, 3 }, firmware.getFirmwarePages()[0].getPageData());
        // The serialized form must encode to exactly the same text as the input, key order
        // included.
        assertEquals(firmwareJson().encode(), firmware.getSerializedData().encode());
    }

    @Test(expected = InvalidParameterLengthException.class)
    public void refusesAHexFieldWiderThan32Bits() throws Exception {
        // Nine hex digits do not fit in 32 bits, so construction throws instead of cutting the
        // value.
        new EncryptedFirmware(firmwareJson().putString("size", "0x100000000"));
    }

    @Test(expected = NumberFormatException.class)
    public void refusesAFieldThatIsNoNumber() throws Exception {
        // A manufacturer code that is not hex text makes construction throw NumberFormatException.
        new EncryptedFirmware(firmwareJson().putString("manufacturercode", "eq3"));
    }
}
