/*
 * An immutable whitelist entry that pairs a device ID with the key mode and the optional key used
 * to include it.
 */
package de.eq3.cbcs.devicemanagement;

import de.eq3.cbcs.protocol.hmip.networkmanagement.InclusionKeyMode;

/**
 * A whitelist entry: the device ID (SGTIN in hex) and, where one is given, its key.
 */
public class InclusionMetadata {

    private final String deviceID;
    private final InclusionKeyMode keyMode;
    private final byte[] inclusionKey;

    public InclusionMetadata(String deviceID) {
        // Without a key, the entry uses VIA_DEFAULT_KEY and a null key.
        this(deviceID, InclusionKeyMode.VIA_DEFAULT_KEY, null);
    }

    public InclusionMetadata(String deviceID, InclusionKeyMode keyMode, byte[] inclusionKey) {
        this.deviceID = deviceID;
        this.keyMode = keyMode;
        this.inclusionKey = inclusionKey;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public byte[] getInclusionKey() {
        // Returns the stored array itself, so changes made by the caller reach this entry.
        return inclusionKey;
    }

    @Override
    public String toString() {
        return "InclusionMetadata [deviceID=" + deviceID + ", keyMode=" + keyMode + "]";
    }
}
