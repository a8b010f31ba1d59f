package de.eq3.cbcs.devicedescription.typeconversion;

/**
 * Thrown when no converter exists between a parameter's logical and physical type.
 */
public class NoSuchTypeConverterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked: every caller building a ConfigurationParameter must catch or declare it.
     */
    public NoSuchTypeConverterException(String message) {
        super(message);
    }
}
