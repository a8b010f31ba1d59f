/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip;

/**
 * A radio frame: its type, its header and its bytes on the air.
 */
public interface IHomeMaticIPFrame {

    HomeMaticIPFrameType getFrameType();

    HomeMaticIPFrameHeader getHeader();

    byte[] getData();
}
