/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.hmiptrxcommadapter;

/**
 * Told of the access point's answers to frames it sends on the firmware update interval.
 */
public interface IOtauResponseListener {

    void otauResponseReceived(OtauResponseEventArgs response);
}
