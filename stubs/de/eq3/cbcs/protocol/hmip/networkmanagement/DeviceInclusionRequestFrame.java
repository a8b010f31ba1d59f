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
 * A device's request to be included. Payload: 12-byte SGTIN, 4-byte nonce, 4-byte MIC, the
 * operation mode byte (its listener mode), the 4-byte manufacturer firmware version, then the
 * 2-byte manufacturer code and device type.
 */
public class DeviceInclusionRequestFrame extends HomeMaticIPFrame {

    public DeviceInclusionRequestFrame(HomeMaticIPFrameHeader header, byte[] payload) {
        super(HomeMaticIPFrameType.HMIP_NM_DEVICE_INCLUSION_REQUEST, header, payload);
        getDeviceType();
    }

    public byte[] getSGTIN() {
        return bytes(payload, 0, 12);
    }

    public byte[] getNonce() {
        return bytes(payload, 12, 4);
    }

    public byte[] getMicJD() {
        return bytes(payload, 16, 4);
    }

    public byte getOperationMode() {
        return payload[20];
    }

    public int getManufacturerFirmwareVersion() {
        return readInt(payload, 21);
    }

    public int getManufacturerCode() {
        return ((payload[25] & 0xFF) << 8) | (payload[26] & 0xFF);
    }

    public int getDeviceType() {
        return ((payload[27] & 0xFF) << 8) | (payload[28] & 0xFF);
    }
}
