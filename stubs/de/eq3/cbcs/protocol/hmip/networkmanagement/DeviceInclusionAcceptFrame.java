/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip.networkmanagement;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

/**
 * The server's acceptance of an inclusion: the device's new 3-byte address, then the encrypted
 * network key material it needs.
 */
public class DeviceInclusionAcceptFrame extends HomeMaticIPFrame {

    public DeviceInclusionAcceptFrame(HomeMaticIPFrameHeader header, byte[] payload) {
        super(HomeMaticIPFrameType.HMIP_NM_DEVICE_INCLUSION_ACCEPT, header, payload);
        getNewDeviceAddress();
    }

    public byte[] getNewDeviceAddress() {
        return bytes(payload, 0, 3);
    }
}
