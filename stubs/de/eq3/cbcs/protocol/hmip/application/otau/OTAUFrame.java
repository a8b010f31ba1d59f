/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip.application.otau;

import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrame;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameHeader;
import de.eq3.cbcs.protocol.hmip.HomeMaticIPFrameType;

/**
 * A firmware update frame: a request of the server (init, data, continue, end) or a device's
 * answer to one. Payload: 0 and the request type, sequence number, update id, 4-byte image
 * address and image data; or 1 and the answered type, the status and the 4-byte address the
 * device expects next.
 */
public class OTAUFrame extends HomeMaticIPFrame {

    public enum OTAUFrameType {
        UPDATE_INIT, UPDATE_DATA, UPDATE_CONTINUE, UPDATE_END
    }

    public enum OTAUStatusType {
        ACK, NAK_MISSING_UPDATE_FRAME, NAK
    }

    /**
     * A device's answer to a firmware update frame.
     */
    public static class OTAUAnswer {

        private final OTAUFrameType answerToFrameType;
        private final OTAUStatusType statusType;
        private final int expectedImageDataAddress;

        public OTAUAnswer(OTAUFrameType answerToFrameType, OTAUStatusType statusType, int expectedImageDataAddress) {
            this.answerToFrameType = answerToFrameType;
            this.statusType = statusType;
            this.expectedImageDataAddress = expectedImageDataAddress;
        }

        public OTAUFrameType getAnswerToFrameType() {
            return answerToFrameType;
        }

        public OTAUStatusType getStatusType() {
            return statusType;
        }

        public int getExpectedImageDataAddress() {
            return expectedImageDataAddress;
        }
    }

    public OTAUFrame(HomeMaticIPFrameHeader header, byte[] payload) {
        super(HomeMaticIPFrameType.HMIP_APP_OTAU, header, payload);
        getAnswer();
    }

    public OTAUFrame(HomeMaticIPFrameHeader header, OTAUFrameType type, byte sequenceNumber, byte updateId, int address, byte[] imageData) {
        this(header, concat(new byte[] {0, (byte) type.ordinal(), sequenceNumber, updateId}, intBytes(address), imageData));
    }

    public OTAUFrame(HomeMaticIPFrameHeader header, OTAUAnswer answer) {
        this(header, concat(new byte[] {1, (byte) answer.getAnswerToFrameType().ordinal(), (byte) answer.getStatusType().ordinal()},
                intBytes(answer.getExpectedImageDataAddress())));
    }

    /**
     * The answer of a device, or null for a request.
     */
    public OTAUAnswer getAnswer() {
        if (payload[0] == 0) {
            return null;
        }
        return new OTAUAnswer(OTAUFrameType.values()[payload[1]], OTAUStatusType.values()[payload[2]], readInt(payload, 3));
    }

    public OTAUFrameType getOtauFrameType() {
        return OTAUFrameType.values()[payload[1]];
    }

    public int getAddress() {
        return readInt(payload, 4);
    }

    public byte[] getImageData() {
        return bytes(payload, 8, payload.length - 8);
    }
}
