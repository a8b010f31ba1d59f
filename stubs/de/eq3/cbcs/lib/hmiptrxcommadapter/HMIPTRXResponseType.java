/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter;

/**
 * How the access point answered a command.
 */
public enum HMIPTRXResponseType {
    ACK, ROUTED, BUSY, NO_REPLY, DUTY_CYCLE, TIMEOUT, MULTI_CAST, NAK
}
