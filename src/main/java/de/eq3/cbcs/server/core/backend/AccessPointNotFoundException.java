package de.eq3.cbcs.server.core.backend;

/**
 * No access point is known.
 */
public class AccessPointNotFoundException extends Exception {

    /**
     * No message or cause is carried; the type alone says what failed.
     */
    private static final long serialVersionUID = 1L;
}
