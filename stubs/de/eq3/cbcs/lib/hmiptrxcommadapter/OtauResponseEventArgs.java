/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter;

/**
 * The access point's answer to a frame sent on the firmware update interval.
 */
public class OtauResponseEventArgs {

    private final String accessPointId;
    private final HMIPTRXResponseType response;

    public OtauResponseEventArgs(String accessPointId, HMIPTRXResponseType response) {
        this.accessPointId = accessPointId;
        this.response = response;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public HMIPTRXResponseType getResponse() {
        return response;
    }
}
