/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip;

/**
 * The addresses of a frame: the sender on this hop, the receiver, and the device that sent it
 * first (the IP source).
 */
public class HomeMaticIPFrameHeader {

    private final byte[] source;
    private final byte[] destination;
    private final byte[] ipSource;

    public HomeMaticIPFrameHeader(byte[] source, byte[] destination, byte[] ipSource) {
        this.source = source;
        this.destination = destination;
        this.ipSource = ipSource;
    }

    public byte[] getSource() {
        return source;
    }

    public byte[] getDestination() {
        return destination;
    }

    public byte[] getIpSource() {
        return ipSource;
    }
}
