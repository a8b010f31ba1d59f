/*
 * Checks an access point's inclusion whitelist, whose entries may carry an inclusion key, and the
 * lookup of devices added to the access point.
 */
package de.eq3.cbcs.devicemanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.eq3.cbcs.devicedescription.DeviceType;
import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;

import org.junit.Test;

public class HMIPAccessPointTest {

    @Test
    public void theWhitelistHoldsKeysUntilInclusionIsSwitchedOff() {
        ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint("3014F711A0000000000000AA");
        byte[] key = new byte[16];
        key[0] = 7;
        accessPoint.addToInclusionWhiteList(new InclusionMetadata("3014F711A0000000000000B1", InclusionKeyMode.VIA_DEVICE_LOCAL_KEY, key));
        // An address added without metadata gets whitelist data whose key is null, as checked
        // below.
        accessPoint.addToInclusionWhiteList("3014F711A0000000000000B2");
        accessPoint.setInclusionMode(InclusionMode.MODE_LIST);

        assertArrayEquals(key, accessPoint.getInclusionDataFromWhiteList("3014F711A0000000000000B1").getInclusionKey());
        assertNull(accessPoint.getInclusionDataFromWhiteList("3014F711A0000000000000B2").getInclusionKey());
        assertTrue(accessPoint.inclusionWhiteListContains("3014F711A0000000000000B2"));

        // Switching inclusion off empties the whitelist and resets the inclusion timeout timestamp
        // to 0.
        accessPoint.setInclusionMode(InclusionMode.MODE_OFF);
        assertFalse(accessPoint.inclusionWhiteListContains("3014F711A0000000000000B1"));
        assertEquals(0, accessPoint.getInclusionTimeoutTimestamp());
    }

    @Test
    public void devicesAreFoundByAddressAndKnowTheirAccessPoint() {
        ShareableHMIPAccessPoint accessPoint = new ShareableHMIPAccessPoint("3014F711A0000000000000AA");
        ShareableHMIPDevice device = new ShareableHMIPDevice("3014F711A0000000000000B1", "00ABCD",
                new DeviceType("HmIP-PS", 0x0101, 1, true, 0), 0x010000, ListenerMode.PERMANENT_LISTENER);
        // Adding the device also links it back to this access point, as getAccessPoint shows.
        accessPoint.addDevice(device);

        // Devices are found by the short address "00ABCD", the second constructor argument.
        // Looking one up by its long id returns null.
        assertSame(device, accessPoint.getDevice("00ABCD"));
        assertSame(accessPoint, device.getAccessPoint());
        assertNull(accessPoint.getDevice("3014F711A0000000000000B1"));
    }
}
