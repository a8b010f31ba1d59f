package de.eq3.cbcs.server.core.vertx.dto.otau.response;

/**
 * The answer of a firmware update handler; the constant's name is its wire form.
 */
public enum OTAUHandlerResponseCode {
    /**
     * Renaming a constant changes its wire form, because the name is that form.
     */
    STARTED, DONE, ABORTED, REFUSED;
}
