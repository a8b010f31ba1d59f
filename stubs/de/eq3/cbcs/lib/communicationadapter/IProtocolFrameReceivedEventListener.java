/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.communicationadapter;

/**
 * Told of each frame the access point receives.
 */
public interface IProtocolFrameReceivedEventListener {

    void frameReceived(Object sender, ProtocolFrameReceivedEventArgs e);
}
