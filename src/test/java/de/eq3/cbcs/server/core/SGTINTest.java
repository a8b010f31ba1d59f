package de.eq3.cbcs.server.core;

import static org.junit.Assert.assertEquals;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import org.junit.Test;

public class SGTINTest {

    @Test
    public void decodesTheFieldsOfAHandBuiltValue() throws Exception {
        // header 0x30 | filter 1 (3 bits) | partition 5 (3 bits) | company prefix 0x123456 (24 bits)
        // | item reference 0xABCDE (20 bits) | serial 0x2112345678 (38 bits)
        String hex = "303448D15AAF37A112345678";

        // The field widths add up to 8+3+3+24+20+38 = 96 bits, the 12 bytes of the 24 hex digits.
        SGTIN sgtin = new SGTIN(ByteArrayUtils.getBytes(hex));

        assertEquals(0x30, sgtin.getHeader());
        assertEquals(1, sgtin.getFilterValue());
        assertEquals(5, sgtin.getPartition());
        assertEquals(0x123456L, sgtin.getCompanyPrefix());
        assertEquals(0xABCDE, sgtin.getItemReference());
        assertEquals(0x2112345678L, sgtin.getSerialNumber());
        // toString must give back the same hex digits in the same case.
        assertEquals(hex, sgtin.toString());
    }
}
