package de.eq3.cbcs.util.core;

/**
 * A value does not have the length its field needs.
 */
public class InvalidParameterLengthException extends Exception {

    /**
     * The exception is checked, so callers of readLong and readToEnd must catch or declare it.
     */
    private static final long serialVersionUID = 1L;

    public InvalidParameterLengthException(String message) {
        super(message);
    }
}
