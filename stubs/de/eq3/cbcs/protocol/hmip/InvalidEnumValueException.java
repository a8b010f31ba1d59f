/*
 * Replacement for the radio-protocol library (the maker's, not to be had here), written from its
 * callers in this project. Its byte layout is its own: a type byte, the 3-byte source, destination
 * and IP source addresses, then the payload of the frame type.
 */
package de.eq3.cbcs.protocol.hmip;

/**
 * Thrown when a frame holds a value that no constant stands for.
 */
public class InvalidEnumValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidEnumValueException(String message) {
        super(message);
    }
}
