/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A frame of a type with no fields of its own beyond the payload.
 */
public class HomeMaticIPFrame implements IHomeMaticIPFrame {

    public static final int HEADER_LENGTH = 10;

    private final HomeMaticIPFrameType frameType;
    private final HomeMaticIPFrameHeader header;
    protected final byte[] payload;

    public HomeMaticIPFrame(HomeMaticIPFrameType frameType, HomeMaticIPFrameHeader header, byte[] payload) {
        this.frameType = frameType;
        this.header = header;
        this.payload = payload;
    }

    @Override
    public HomeMaticIPFrameType getFrameType() {
        return frameType;
    }

    @Override
    public HomeMaticIPFrameHeader getHeader() {
        return header;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public byte[] getData() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(frameType.getValue());
        data.writeBytes(header.getSource());
        data.writeBytes(header.getDestination());
        data.writeBytes(header.getIpSource());
        data.writeBytes(payload);
        return data.toByteArray();
    }

    protected static byte[] bytes(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    protected static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    protected static byte[] intBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    protected static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            data.writeBytes(part);
        }
        return data.toByteArray();
    }
}
