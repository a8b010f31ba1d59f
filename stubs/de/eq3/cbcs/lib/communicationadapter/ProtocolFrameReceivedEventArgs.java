/*
 * Replacement for the access point's comm-adapter library (the maker's, not to be had here),
 * written from its callers in this project: only the members they use.
 */
package de.eq3.cbcs.lib.communicationadapter;

import java.util.Date;

/**
 * A received frame, the access point it came through and when.
 */
public class ProtocolFrameReceivedEventArgs {

    /**
     * The bytes of a frame as received, with the signal strength.
     */
    public static class RawFrame {

        private final byte[] data;
        private final int rssi;

        public RawFrame(byte[] data, int rssi) {
            this.data = data;
            this.rssi = rssi;
        }

        public byte[] getData() {
            return data;
        }

        public int getRssi() {
            return rssi;
        }
    }

    private final String accessPointId;
    private final RawFrame frame;
    private final Date receiveDate;

    public ProtocolFrameReceivedEventArgs(String accessPointId, RawFrame frame, Date receiveDate) {
        this.accessPointId = accessPointId;
        this.frame = frame;
        this.receiveDate = receiveDate;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public RawFrame getFrame() {
        return frame;
    }

    public Date getReceivDate() {
        return receiveDate;
    }
}
