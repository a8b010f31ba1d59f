package de.eq3.cbcs.server.core.backend;

/**
 * The device belongs to another access point.
 */
public class WrongAccessPointException extends Exception {

    /**
     * No message or cause is carried; the type alone says what failed.
     */
    private static final long serialVersionUID = 1L;
}
