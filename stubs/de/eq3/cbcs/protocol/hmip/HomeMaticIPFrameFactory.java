/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip;

import de.eq3.cbcs.protocol.hmip.application.otau.OTAUFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionAcceptFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.DeviceInclusionRequestFrame;
import de.eq3.cbcs.protocol.hmip.networkmanagement.ListenerMode;
import de.eq3.cbcs.util.core.InvalidParameterLengthException;

/**
 * Parses frames from their bytes and builds the frames the server sends.
 */
public class HomeMaticIPFrameFactory {

    public static IHomeMaticIPFrame parseFrameData(byte[] data) throws InvalidEnumValueException, InvalidParameterLengthException {
        if (data == null || data.length < HomeMaticIPFrame.HEADER_LENGTH) {
            throw new InvalidParameterLengthException("A frame has at least " + HomeMaticIPFrame.HEADER_LENGTH + " bytes");
        }
        HomeMaticIPFrameType type = HomeMaticIPFrameType.getByValue(data[0]);
        HomeMaticIPFrameHeader header = new HomeMaticIPFrameHeader(HomeMaticIPFrame.bytes(data, 1, 3), HomeMaticIPFrame.bytes(data, 4, 3),
                HomeMaticIPFrame.bytes(data, 7, 3));
        byte[] payload = HomeMaticIPFrame.bytes(data, HomeMaticIPFrame.HEADER_LENGTH, data.length - HomeMaticIPFrame.HEADER_LENGTH);
        try {
            switch (type) {
            case HMIP_APP_OTAU:
                return new OTAUFrame(header, payload);
            case HMIP_NM_DEVICE_INCLUSION_REQUEST:
                return new DeviceInclusionRequestFrame(header, payload);
            case HMIP_NM_DEVICE_INCLUSION_ACCEPT:
                return new DeviceInclusionAcceptFrame(header, payload);
            default:
                return new HomeMaticIPFrame(type, header, payload);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidParameterLengthException("Payload too short for " + type);
        }
    }

    public static OTAUFrame createOtauUpdateDataFrame(byte[] source, byte[] destination, boolean routed, byte sequenceNumber, byte updateId,
            boolean multicast, int address, byte[] imageData, ListenerMode listenerMode, boolean answerExpected) {
        return new OTAUFrame(new HomeMaticIPFrameHeader(source, destination, source), OTAUFrame.OTAUFrameType.UPDATE_DATA, sequenceNumber, updateId,
                address, imageData);
    }
}
